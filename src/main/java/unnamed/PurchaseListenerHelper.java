package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.syvano.analytics.Analytics;
import com.syvano.purchases.R;
import com.syvano.purchases.SubscriptionsBaseActivity;
import com.valsalor.analyticsmodule.BGNVerifyDialog;

import java.util.List;

/**
 * The shared default behaviour of the purchase listeners ({@link PurchaseStateListener},
 * {@link BillingScreenListener}): their default methods and the overrides that keep the default
 * call these. A screen that sells shows the outcome of a purchase in its {@link BGNVerifyDialog}.
 */
public final class PurchaseListenerHelper {
    private static final String TAG = "PurchaseListener";
    /** The tag of a screen's verify dialog in its fragment manager. */
    public static final String VERIFY_DIALOG_TAG = "BGNVerifyDialog";

    private PurchaseListenerHelper() {
    }

    /** Listeners hear state reports only when the state changed. */
    public static boolean shouldListenAllChanges(@NonNull PurchaseStateListener listener) {
        return false;
    }

    /** Removing a listener removes that instance only. */
    public static boolean shouldRemoveAllInstances(@NonNull PurchaseStateListener listener) {
        return false;
    }

    /** Every listener asks for a billing connection unless it says otherwise. */
    public static boolean shouldInitializeBillingClient(@NonNull Object listener) {
        return true;
    }

    public static void handlePurchaseStateChanged(@NonNull PurchaseStateListener listener,
                                                  PurchaseState oldState, PurchaseState newState) {
        AppLogger.debug(TAG, nameOf(listener) + ": purchase state " + oldState + " -> " + newState);
    }

    public static void handlePurchaseVerifyCallback(@NonNull PurchaseStateListener listener, boolean verified) {
        AppLogger.debug(TAG, nameOf(listener) + ": verification finished, verified: " + verified);
    }

    public static void handlePurchasesCheckFinished(@NonNull PurchaseStateListener listener) {
        AppLogger.debug(TAG, nameOf(listener) + ": purchases checked, subscribed: " + PurchasesManager.isSubscribed());
    }

    public static void handlePurchasesUpdatedCallback(@NonNull PurchaseStateListener listener,
                                                      @Nullable BillingResult billingResult, @Nullable List list) {
        AppLogger.debug(TAG, nameOf(listener) + ": buy flow answered "
                + (billingResult == null ? "nothing" : billingResult.getResponseCode() + " " + billingResult.getDebugMessage())
                + ", purchases: " + (list == null ? 0 : list.size()));
    }

    // --- screens that sell (BillingScreenListener) ---

    /** A confirmed purchase: the screen's verify dialog shows success. */
    public static void notifyVerified(@NonNull BillingScreenListener screen, @Nullable Purchase purchase) {
        showResult(screen, R.string.com_valsalor_analyticsmodule_purchase_verified, true);
    }

    /** A purchase that could not be confirmed: the screen's verify dialog shows the failure. */
    public static void notifyFailed(@NonNull BillingScreenListener screen, @Nullable Purchase purchase) {
        showResult(screen, R.string.com_valsalor_analyticsmodule_purchase_not_verified, false);
    }

    public static void notifyAcknowledged(@NonNull BillingScreenListener screen, @Nullable Purchase purchase) {
        AppLogger.info(TAG, nameOf(screen) + ": purchase acknowledged");
    }

    /** A purchase the store did not take the acknowledgement of: shown as not confirmed. */
    public static void notifyNotAcknowledged(@NonNull BillingScreenListener screen, @Nullable Purchase purchase) {
        showResult(screen, R.string.com_valsalor_analyticsmodule_purchase_not_verified, false);
    }

    /** The user backed out of the buy flow: counted for the screen's target event, any verify dialog closes. */
    public static void notifyCancelled(@NonNull BillingScreenListener screen, @Nullable Purchase purchase) {
        Analytics.event(screen.asContext(), "purchase_cancelled")
                .param("source", screen instanceof SubscriptionsBaseActivity
                        ? ((SubscriptionsBaseActivity) screen).getTargetEvent() : nameOf(screen))
                .send();
        BGNVerifyDialog dialog = findVerifyDialog(screen);
        if (dialog != null) dialog.dismissDialog();
    }

    public static void notifyUpdated(@NonNull BillingScreenListener screen, @Nullable Purchase purchase) {
        AppLogger.debug(TAG, nameOf(screen) + ": purchase updated"
                + (purchase == null ? "" : ", state " + purchase.getPurchaseState()));
    }

    /** The target event a screen was opened for (the intent's, else empty). */
    @NonNull
    public static String resolveTargetEvent(@NonNull SubscriptionsBaseActivity screen) {
        return screen.targetEvent == null ? "" : screen.targetEvent;
    }

    /** The event a screen counts itself under when it has no target event: its screen name. */
    @NonNull
    public static String defaultTargetEvent(@NonNull SubscriptionsBaseActivity screen) {
        return screen.getScreenName();
    }

    /** A selling screen at the root of its task releases billing when it goes. */
    public static boolean shouldClearTask(@NonNull SubscriptionsBaseActivity screen) {
        return true;
    }

    /** Opens the screen's verify dialog (verifying state) unless one shows already. */
    public static void showVerifyDialog(@NonNull BillingScreenListener screen) {
        FragmentActivity activity = screen.getSupportActivity();
        if (activity == null || activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()
                || findVerifyDialog(screen) != null) {
            return;
        }
        BGNVerifyDialog dialog = new BGNVerifyDialog();
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), VERIFY_DIALOG_TAG);
    }

    private static void showResult(BillingScreenListener screen, int message, boolean success) {
        AppLogger.info(TAG, nameOf(screen) + ": purchase " + (success ? "verified" : "not verified"));
        BGNVerifyDialog dialog = findVerifyDialog(screen);
        if (dialog != null) {
            dialog.showResultFromResource(message, success);
        }
    }

    @Nullable
    private static BGNVerifyDialog findVerifyDialog(BillingScreenListener screen) {
        FragmentActivity activity = screen.getSupportActivity();
        if (activity == null) return null;
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(VERIFY_DIALOG_TAG);
        return fragment instanceof BGNVerifyDialog ? (BGNVerifyDialog) fragment : null;
    }

    private static String nameOf(Object listener) {
        return listener instanceof Activity ? ScreenNames.nameOf(listener) : listener.getClass().getSimpleName();
    }
}
