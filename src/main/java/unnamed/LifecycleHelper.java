package unnamed;

import androidx.annotation.NonNull;

/**
 * Lifecycle steps of a selling screen that concern {@link PurchasesManager}.
 */
public final class LifecycleHelper {
    private LifecycleHelper() {
    }

    /** The screen goes: it stops hearing the manager and stops asking for billing. */
    public static void onActivityDestroyed(@NonNull BillingScreenListener screen) {
        PurchasesManager.removePurchaseListener(screen);
        PurchasesManager.removeBillingListener(screen);
    }
}
