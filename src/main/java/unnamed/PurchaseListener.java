package unnamed;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchasesError;

/**
 * Billing and premium events, delivered on the main thread to listeners registered with
 * {@link PremiumState#addListener}. Every event has an empty default, so a listener overrides only
 * the events it handles.
 */
public interface PurchaseListener {
    /** Billing answered: the premium state now reflects the store. */
    default void onBillingReady() {}

    /** isPremium changed. */
    default void onPremiumStateChanged() {}

    /** An entitlement of the customer is active (sent on each billing answer). */
    default void onEntitlementChanged(@NonNull EntitlementInfo entitlementInfo) {}

    /** Billing or a purchase failed. */
    default void onPurchaseError(@NonNull PurchasesError error) {}

    /** The subscription products were loaded. */
    default void onSubscriptionsLoaded() {}

    /** A purchase flow ended, whatever its outcome. */
    default void onPurchaseFlowFinished() {}

    /** The user's consent allows ads to be initialized. */
    default void onAdsConsentReady() {}

    /** The subscription's payment failed and the store retries it (grace period): the user should fix it. */
    default void onGracePeriodRequested() {}

    /** The subscription is on hold because the payment could not be taken: premium is off until fixed. */
    default void onAccountHoldRequested() {}


    /** Earlier purchases were restored from the store. */
    default void onPurchasesRestored() {}
}
