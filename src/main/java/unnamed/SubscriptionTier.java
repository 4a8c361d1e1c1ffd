package unnamed;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.Collection;

/**
 * The kind of product the user holds, as billing reported it (kept in the backup beside the
 * purchases, see BGNBackupAgent.setSubscriptionTier).
 */
public enum SubscriptionTier {
    NONE,
    MONTHLY,
    YEARLY,
    LIFETIME;

    /** Nothing bought. */
    @NonNull
    public static SubscriptionTier defaultTier() {
        return NONE;
    }

    /** The highest tier among the purchases: lifetime over the long over the short subscription. */
    @NonNull
    public static SubscriptionTier of(@NonNull Collection<Purchase> purchases) {
        SubscriptionTier tier = NONE;
        for (Purchase p : purchases) {
            for (String sku : p.getSkus()) {
                SubscriptionTier t = sku.equals(PurchasesManager.getLifetimeSku()) ? LIFETIME
                        : sku.equals(PurchasesManager.getYearlySku()) ? YEARLY
                        : sku.equals(PurchasesManager.getMonthlySku()) ? MONTHLY : NONE;
                if (t.ordinal() > tier.ordinal()) tier = t;
            }
        }
        return tier;
    }
}
