/*
 * Runs as a periodic WorkManager job that starts PurchasesManager, registers itself as purchase
 * and billing listener, and blocks until the manager reports that all acknowledgements are
 * finished or a time limit passes. scheduleWorker enqueues the job once under a unique name, with
 * network and backoff settings that differ between debug and release builds. doWork and the
 * listener callbacks share mLock and a set of flags: onAllAcknowledgementsFinished sets the
 * outcome and wakes the waiting thread, while onError records a failure. After the wait,
 * clearResources detaches the listeners, and the result is success only when everything finished
 * without error, otherwise retry.
 */
package com.syvano.purchases;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.startup.InitializationProvider;
import androidx.work.Configuration;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.syvano.analytics.Analytics;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActivityHost;
import unnamed.CommonUtils;
import unnamed.CrashLogger;
import unnamed.AppLogger;
import unnamed.AppPrefs;
import unnamed.PurchaseDetectionHelper;
import unnamed.PurchaseListenerHelper;
import unnamed.PurchaseState;
import unnamed.PurchaseStateListener;
import unnamed.PurchasesManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

/**
 * Add a pending subscription worker to check pending purchases and make necessary
 * API calls for acknowledgement.
 */

@SuppressWarnings("WeakerAccess")
@Keep
public class BGNPendingSubscriptionWorker extends Worker implements PurchaseStateListener, ActivityHost {
    public static final String UNIQUE_WORK_NAME = "BGNPendingSubscriptionWorker";
    private static final String TAG = "BGNPendingSubWorker";
    /**
     * Used in hours for the release period and, in minutes, as the release initial delay.
     */
    private static final long WAIT_TIME = 3; // 3 hours
    /**
     * Debug period in minutes.
     */
    private static final long WAIT_TIME_DEBUG = 15; // 15 minutes
    /**
     * Upper bound in milliseconds that doWork waits on mLock when the installed app is not
     * debuggable.
     */
    private static final long LOCK_WAIT_TIME = 300_000; // 5 minutes
    /**
     * Same bound when the application flags mark the app debuggable.
     */
    private static final long LOCK_WAIT_TIME_DEBUG = 60_000; // 1 minute
    /**
     * Preferences key that limits the execute analytics event to one send; scheduleWorker clears
     * it in debug builds.
     */
    private static final String WORKER_EVENT_RECORDED = "worker_event_recorded";
    /**
     * Linear backoff step, read as seconds in debug builds and as minutes in release builds.
     */
    private static final long RETRY_WORKER_TIME = 15;

    /**
     * Monitor that doWork waits on and onAllAcknowledgementsFinished notifies; markAsFailed also
     * sets the flags under it, so a finish callback arriving after a timeout cannot overwrite the
     * result.
     */
    private final Object mLock = new Object();
    /**
     * Set true only by onAllAcknowledgementsFinished when no error was seen; decides success
     * versus retry.
     */
    private final AtomicBoolean isSuccessfullyCompleted = new AtomicBoolean(false);
    /**
     * Checked both before and inside the lock, so a finish that arrives before the wait starts is
     * not missed.
     */
    private final AtomicBoolean allFinished = new AtomicBoolean(false);
    /**
     * Set by onError or markAsFailed; it withholds success even if all acknowledgements finish
     * later.
     */
    private volatile boolean isAnyFailedToVerify = false;
    /**
     * Once set after a timeout, every callback guarded by it returns early without logging or
     * sending events.
     */
    private volatile boolean isFailed = false;

    public BGNPendingSubscriptionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Runs at the end of doWork. Marks the manager released and removes this worker from both
     * listener lists; the billing connection and cached data are torn down only when no other
     * listener remains.
     */
    private void clearResources() {
        // Release the manager and remove this worker's listeners
        PurchasesManager.released = true;
        PurchasesManager.removePurchaseListener(this);
        PurchasesManager.removeBillingListener(this);

        if (!PurchasesManager.hasActiveListeners()) {
            PurchasesManager.disconnectBillingClient();
            PurchasesManager.clearPurchaseCache();
            PurchasesManager.clearAllData();
        }
    }

    /**
     * Formats the given time in milliseconds to a string.
     *
     * @param time The time value in milliseconds.
     * @return The formatted milliseconds in <code>String</code>
     */
    private String getFormattedElapsedTime(long time) {
        // Example: 3,723,045 ms gives 1 hour, 62 % 60 = 2 minutes, 3,723 % 60 = 3 seconds and 45
        // ms, formatted as 01:02:03.045; hours wrap at 24.
        long hours = (time / (1000 * 60 * 60)) % 24;
        long minutes = (time / (1000 * 60)) % 60;
        long seconds = (time / 1000) % 60;
        long milliseconds = time % 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d.%03d", hours, minutes, seconds, milliseconds);
    }

    /**
     * Debug builds repeat every 15 minutes after a 30 second delay with 15 second backoff steps;
     * release builds repeat every 3 hours after a 3 minute delay with 15 minute steps.
     */
    private static PeriodicWorkRequest getRequest() {
        // Periodic request that needs a network connection and backs off linearly on retry.
        return CommonUtils.isDebugBuild() ? new PeriodicWorkRequest.Builder(BGNPendingSubscriptionWorker.class, WAIT_TIME_DEBUG, TimeUnit.MINUTES)
                .setInitialDelay(30, TimeUnit.SECONDS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, RETRY_WORKER_TIME, TimeUnit.SECONDS)
                .build() : new PeriodicWorkRequest.Builder(BGNPendingSubscriptionWorker.class, WAIT_TIME, TimeUnit.HOURS)
                .setInitialDelay(WAIT_TIME, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, RETRY_WORKER_TIME, TimeUnit.MINUTES)
                .build();
    }

    private void markAsFailed() {
        synchronized (mLock) {
            isSuccessfullyCompleted.set(false);
            isAnyFailedToVerify = true;
            isFailed = true;
        }
    }

    /**
     * Uses <code>WorkManager</code> to schedule this process to run periodically on background.
     *
     * @param context The context to use.
     */
    public static void scheduleWorker(@NonNull Context context) {
        if (context == null) return;

        // If the given context is no longer part of the application process and initialization
        // is not permitted, then we return.
        if (!CommonUtils.isMainProcess(context)
                && !CommonUtils.isInitializerDeclared(context, InitializationProvider.class)
                && !PurchasesManager.isInitializationAllowed(context)) {
            // All three conditions must hold to skip; a sub-process with a declared initializer or
            // allowed initialization still schedules.
            AppLogger.info(TAG, "scheduleWorker has called from a sub-process and initialization is not permitted. Returning.");
            return;
        }

        // Runs off the calling thread. KEEP in release leaves an already enqueued schedule
        // untouched, while REPLACE in debug swaps it for the current request.
        CommonUtils.runInBackground(() -> {
            // Errors while initializing the work manager are ignored.
            try {
                // initialize throws when WorkManager is already set up, so the exception is
                // swallowed and the existing instance is used.
                WorkManager.initialize(context, new Configuration.Builder().build());
            } catch (Exception ignored) {
            }

            WorkManager workManager;
            try {
                workManager = WorkManager.getInstance(context);
            } catch (Exception e) {
                // Without an instance the job is not scheduled.
                return;
            }

            AppLogger.debug(TAG, "Scheduling pending subscription worker.");

            SharedPreferences sharedPreferences = AppPrefs.getPreferences();
            // Debug builds clear the flag on each scheduling so doWork sends its execute event
            // again, and always send the schedule event; release builds send it only until doWork
            // records its execute event.
            if (CommonUtils.isDebugBuild()) {
                if (sharedPreferences.getBoolean(WORKER_EVENT_RECORDED, false))
                    sharedPreferences.edit().remove(WORKER_EVENT_RECORDED).apply();
                Analytics.event(context, "pending_sub_worker_schedule").send();
            } else {
                if (!sharedPreferences.getBoolean(WORKER_EVENT_RECORDED, false))
                    Analytics.event(context, "pending_sub_worker_schedule").send();
            }

            // Enqueue the periodic work under its unique name.
            workManager.enqueueUniquePeriodicWork(UNIQUE_WORK_NAME,
                    CommonUtils.isDebugBuild() ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP,
                    getRequest());
        });
    }

    @SuppressLint("ApplySharedPref")
    @NonNull
    @Override
    public Result doWork() {
        AppLogger.debug(TAG, "Executing subscription worker.");

        // The manager needs an Application; any other context class ends in failure rather than
        // retry, after logging, a crash report and a five second pause on mLock.
        if (!(getApplicationContext() instanceof Application)) {
            String error = "Application context is not an instance of Application. Instead, class is < " +
                    getApplicationContext().getClass() + ">. Subscription worker cannot work, returning failure.";
            AppLogger.error(TAG, error);
            CrashLogger.recordException(new IllegalArgumentException(error));

            synchronized (mLock) {
                try {
                    mLock.wait(5_000);
                } catch (InterruptedException e) {
                    AppLogger.error(TAG, "Worker interrupted.");
                }
            }

            // There is no point for retry.
            return Result.failure();
        }

        // We explicitly call manager for initialization.
        AppLogger.info(TAG, "Calling purchases manager for initialization.");

        // Reset per run before listeners attach, so only this run's finish callback can set
        // success.
        isSuccessfullyCompleted.set(false);
        Application application = (Application) getApplicationContext();
        // Preferences must be ready before getPreferences below.
        if (!AppPrefs.isInitialized()) AppPrefs.initialize(application);

        // Cleared here and set back to true in clearResources, bracketing this run.
        PurchasesManager.released = false;
        // Attached before initialize so any callback raised by initialize reaches this worker.
        PurchasesManager.addPurchaseListener(this);
        PurchasesManager.addBillingListener(this);
        PurchasesManager.initialize(application);

        final SharedPreferences sharedPreferences = AppPrefs.getPreferences();
        // Written with commit, which the ApplySharedPref suppression allows, so the flag is stored
        // synchronously before the long wait.
        if (!sharedPreferences.getBoolean(WORKER_EVENT_RECORDED, false)) {
            Analytics.event(application, "pending_sub_worker_execute").send();

            // We want this event to fire once.
            sharedPreferences.edit().putBoolean(WORKER_EVENT_RECORDED, true).commit();
        }

        long waitTime;
        try {
            // Reads the installed app's debuggable flag, not isDebugBuild; if reading fails, the
            // longer bound applies.
            waitTime = (getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ?
                    LOCK_WAIT_TIME_DEBUG : LOCK_WAIT_TIME;
        } catch (Exception e) {
            waitTime = LOCK_WAIT_TIME;
        }

        // elapsedRealtime is monotonic, so the measured wait ignores wall-clock changes.
        long beforeTime = SystemClock.elapsedRealtime();
        if (!allFinished.get()) {
            synchronized (mLock) {
                // Retry the check just in case to make sure that
                // the process is not completed before synchronization.
                if (!allFinished.get()) {
                    try {
                        // wait releases mLock so onAllAcknowledgementsFinished can enter and
                        // notify; an interrupt is only logged and falls through to the normal
                        // result check.
                        mLock.wait(waitTime);
                    } catch (InterruptedException e) {
                        // Release all connections and return retry
                        AppLogger.warn(TAG, "Worker interrupted. Releasing connections and returning retry.", e);
                    }
                }
            }
        }


        // Get the elapsed time to check whether we should retry or not.
        long elapsedTime = SystemClock.elapsedRealtime() - beforeTime;

        AppLogger.info(TAG, "Processed pending purchases. Elapsed time: " + getFormattedElapsedTime(elapsedTime));

        // If it has exceeded the max allowed time for the lock wait then mark it as failed to retry
        // on another time.
        if (elapsedTime >= waitTime) {
            // Example: with a 300,000 ms bound, a wait returning at 300,002 ms counts as timed out
            // and ends in retry; a finish at 42,000 ms leaves the outcome to the flags.
            markAsFailed();

            AppLogger.info(TAG, "Will retry this process in another time.");
        }

        // Done after the wait so the listeners stay attached for the whole run.
        clearResources();
        // Success needs all acknowledgements finished, no onError and no timeout; otherwise
        // WorkManager retries with the linear backoff from getRequest.
        return isSuccessfullyCompleted.get() ?
                Result.success() : Result.retry();
    }

    @Override
    public boolean isListenAllChanges() {
        // Listener decisions and state handling are delegated to PurchaseListenerHelper with this
        // worker as the listener.
        return PurchaseListenerHelper.shouldListenAllChanges(this);
    }

    @Override
    public boolean isRemoveAllInstances() {
        return PurchaseListenerHelper.shouldRemoveAllInstances(this);
    }

    @Override
    public void onAcknowledgementStarted(int purchaseCount) {
        if (isFailed) return;
        if (CommonUtils.isDebugBuild())
            AppLogger.info(TAG, "Acknowledgement process started from worker. Count: " + purchaseCount);
    }

    @Override
    public void onAllAcknowledgementsFinished() {
        synchronized (mLock) {
            // Checked under mLock, so a finish after markAsFailed cannot mark the run successful.
            if (isFailed) return;
            AppLogger.info(TAG, "All acknowledgements are finished, releasing worker.");
            // An earlier onError keeps success false while still waking the worker.
            if (!isAnyFailedToVerify)
                isSuccessfullyCompleted.set(true);
            allFinished.set(true);
            mLock.notifyAll();
        }
    }

    @Override
    public void onError(@Nullable Purchase purchase, int billingResponse, @Nullable String message, @Nullable Exception e) {
        if (isFailed) return;
        AppLogger.warn(TAG, "Error while trying to acknowledge purchase. Code: " + billingResponse + ", message: " + message,
                CommonUtils.isDebugBuild() ? e : null);
        // Spaces become underscores in the event name, e.g. "item unavailable" gives
        // Error_worker_item_unavailable; without a message the billing code goes into the event
        // text.
        if (!TextUtils.isEmpty(message))
            Analytics.event(getApplicationContext(), "Error_worker_" + message.replaceAll(" ", "_")).send();
        else
            Analytics.event(getApplicationContext(), "Error while trying to acknowledge purchase. Code: " + billingResponse).send();
        // Written without mLock; volatile makes it visible to onAllAcknowledgementsFinished, which
        // then withholds success.
        isAnyFailedToVerify = true;
    }

    @Override
    public void onNewPurchaseDetected() {
        PurchaseDetectionHelper.handleNewPurchase(this);
    }

    @Override
    public void onPurchaseAcknowledged(@Nullable Purchase purchase) {
        if (isFailed) return;
        AppLogger.info(TAG, CommonUtils.isDebugBuild() ?
                "Purchase is acknowledged. Purchase details: " + purchase :
                "Purchase is acknowledged.");
        // Event name carries the first SKU, or ends in an underscore when the purchase is null.
        Analytics.event(getApplicationContext(), "purchase_acknowledged_"
                + (purchase == null ? "" : purchase.getSkus().get(0))
        ).send();
    }

    @Override
    public void onPurchaseNotAcknowledged(@Nullable Purchase purchase) {
        if (isFailed) return;
        AppLogger.info(TAG, CommonUtils.isDebugBuild() ?
                "Purchase is not acknowledged. Details: " + purchase :
                "Purchase is not acknowledged.");
    }

    @Override
    public void onPurchaseNotVerified(@Nullable Purchase purchase, @Nullable String message) {
        if (isFailed) return;
        AppLogger.info(TAG, CommonUtils.isDebugBuild() ?
                "Purchase is not verified. Purchase details: " + purchase :
                "Purchase is not verified.");
    }

    @Override
    public void onPurchaseStateChanged(PurchaseState oldState, PurchaseState newState) {
        PurchaseListenerHelper.handlePurchaseStateChanged(this, oldState, newState);
    }

    @Override
    public void onPurchaseVerified(@Nullable Purchase purchase) {
        if (isFailed) return;
        AppLogger.info(TAG, CommonUtils.isDebugBuild() ?
                "Purchase is verified. Purchase details: " + purchase :
                "Purchase is verified.");

        Analytics.event(getApplicationContext(), "purchase_verified_"
                + (purchase == null ? "" : purchase.getSkus().get(0))
        ).send();
    }

    @Override
    public void onPurchaseVerifyCallback(boolean verified) {
        PurchaseListenerHelper.handlePurchaseVerifyCallback(this, verified);
    }

    @Override
    public void onPurchasesCheckFinished() {
        PurchaseListenerHelper.handlePurchasesCheckFinished(this);
    }

    @Override
    public void onPurchasesReady(List<SkuDetails> productIdDetails) {
        if (isFailed) return;
        AppLogger.info(TAG, "Purchases are ready. Size: " + productIdDetails.size());
    }

    @Override
    public void onPurchasesUpdated() {
        if (isFailed) return;
        AppLogger.info(TAG, "Purchases updated. Has sub: " + PurchasesManager.isSubscribed());

        // Gives purchase_updated_with_true or purchase_updated_with_false from the current
        // subscription state.
        Analytics.event(getApplicationContext(), "purchase_updated_with" + "_" + PurchasesManager.isSubscribed()).send();
    }

    @Override
    public void onPurchasesUpdatedCallback(BillingResult billingResult, List list) {
        PurchaseListenerHelper.handlePurchasesUpdatedCallback(this, billingResult, list);
    }

    @Override
    public boolean shouldInitializeBillingClient() {
        return PurchaseListenerHelper.shouldInitializeBillingClient(this);
    }
}
