package unnamed;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Hears {@link PurchasesManager}: billing answers, product details, purchases and their
 * acknowledgement. Every method has a default (the shared behaviour in {@link PurchaseListenerHelper}),
 * so a listener overrides only what it needs.
 */
public interface PurchaseStateListener {
    /** True to hear every state report, also when the state did not change. */
    default boolean isListenAllChanges() {
        return PurchaseListenerHelper.shouldListenAllChanges(this);
    }

    /** True to drop every registered listener of this class when this one is removed. */
    default boolean isRemoveAllInstances() {
        return PurchaseListenerHelper.shouldRemoveAllInstances(this);
    }

    default void onPurchaseStateChanged(PurchaseState oldState, PurchaseState newState) {
        PurchaseListenerHelper.handlePurchaseStateChanged(this, oldState, newState);
    }

    /** The purchased products that still need acknowledging, counted before the first request. */
    default void onAcknowledgementStarted(int purchaseCount) {
    }

    /** Every acknowledgement of the current check has an answer (or billing could not be reached). */
    default void onAllAcknowledgementsFinished() {
    }

    /** A billing request failed; {@code purchase} is the purchase concerned, if any. */
    default void onError(@Nullable Purchase purchase, int billingResponse, @Nullable String message, @Nullable Exception e) {
    }

    /** A purchase arrived that this process had not seen (a buy flow finished or the store reported one). */
    default void onNewPurchaseDetected() {
        PurchaseDetectionHelper.handleNewPurchase(this);
    }

    default void onPurchaseAcknowledged(@Nullable Purchase purchase) {
    }

    default void onPurchaseNotAcknowledged(@Nullable Purchase purchase) {
    }

    default void onPurchaseNotVerified(@Nullable Purchase purchase, @Nullable String message) {
    }

    /** Billing confirmed the purchase (purchased and acknowledged). */
    default void onPurchaseVerified(@Nullable Purchase purchase) {
    }

    /** The end of one verification: true when the purchase was confirmed. */
    default void onPurchaseVerifyCallback(boolean verified) {
        PurchaseListenerHelper.handlePurchaseVerifyCallback(this, verified);
    }

    /** The owned products were read from billing (or billing could not be reached). */
    default void onPurchasesCheckFinished() {
        PurchaseListenerHelper.handlePurchasesCheckFinished(this);
    }

    /** The store's details (prices, periods) of the products arrived. */
    default void onPurchasesReady(List<SkuDetails> productIdDetails) {
    }

    /** The owned products changed; {@link PurchasesManager#isSubscribed()} tells the result. */
    default void onPurchasesUpdated() {
    }

    /** The raw answer of billing to a buy flow. */
    default void onPurchasesUpdatedCallback(BillingResult billingResult, List list) {
        PurchaseListenerHelper.handlePurchasesUpdatedCallback(this, billingResult, list);
    }
}
