package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;

/**
 * A screen that sells the products of {@link PurchasesManager} (purchases.SubscriptionsBaseActivity):
 * besides the manager's events it hears a buy flow's outcome and the account states that close a
 * paywall (grace period, account hold, pause).
 */
public interface BillingScreenListener extends PurchaseStateListener, ActivityHost {
    /** The screen's own verdict on a purchase it could not confirm (see the two-argument form). */
    void onPurchaseNotVerified(Purchase purchase);

    @Override
    default void onPurchaseNotVerified(@Nullable Purchase purchase, @Nullable String message) {
        onPurchaseNotVerified(purchase);
    }

    /** The user backed out of the buy flow. */
    default void onPurchaseCancelled(@Nullable Purchase purchase) {
    }

    /** A purchase of the buy flow changed (each purchase billing reports). */
    default void onPurchaseUpdated(@Nullable Purchase purchase) {
    }

    /** The subscription is in its grace period (payment failed, access kept for now). */
    default void onGracePeriod(@Nullable Purchase purchase) {
    }

    /** The subscription is on hold (payment failed, access suspended). */
    default void onAccountHold(@Nullable Purchase purchase) {
    }

    /** The user paused the subscription. */
    default void onSubscriptionPaused(@Nullable Purchase purchase) {
    }

    @NonNull
    Context asContext();

    /** The screen as an activity (buy flows and dialogs need one). */
    AppCompatActivity getSupportActivity();

    /** False to keep this screen from starting billing. */
    boolean isBillingEnabled();
}
