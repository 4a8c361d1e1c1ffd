package unnamed;

import androidx.annotation.NonNull;

/**
 * The default reaction to a purchase that just arrived ({@link PurchaseStateListener#onNewPurchaseDetected}):
 * a selling screen shows its verify dialog until the purchase is confirmed or refused; any other
 * listener only notes it.
 */
public final class PurchaseDetectionHelper {
    private PurchaseDetectionHelper() {
    }

    public static void handleNewPurchase(@NonNull PurchaseStateListener listener) {
        if (listener instanceof BillingScreenListener) {
            PurchaseListenerHelper.showVerifyDialog((BillingScreenListener) listener);
        } else {
            AppLogger.info("PurchaseDetection", listener.getClass().getSimpleName() + ": new purchase detected");
        }
    }
}
