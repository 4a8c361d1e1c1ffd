/*
 * Runs as a WorkManager periodic job that starts the purchase manager, listens to its verification
 * and acknowledgement callbacks, and reports success only when acknowledgements finish without any
 * error. scheduleWorker enqueues the unique periodic work. doWork registers this instance as a
 * listener, initializes the services, then blocks on mLock until onAllAcknowledgementsFinished
 * notifies it or a timeout passes. The boolean flags are shared between the worker thread and the
 * callbacks. Once a timeout sets isFailed, every callback returns at once. clearResources runs
 * after the wait on the Application path and detaches the listeners before the result is returned.
 */
package com.valsalor.analyticsmodule;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.BackoffPolicy;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerInitializer;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A periodic {@link Worker} that processes pending purchases.
 */
@Keep
public class BGNPendingSubscriptionWorker extends Worker implements PurchaseVerificationListener, PurchaseMonitorListener {
    private static final String TAG = "BGNPendingSubWorker";
    /**
     * Linear backoff step used when doWork returns retry: seconds in the debug request, minutes in
     * the release request.
     */
    private static final long RETRY_WORKER_TIME = 15;

    /**
     * Repeat interval used by getRequest: 15 minutes when BGNMessagingService.isDebug() is true, 3
     * hours otherwise.
     */
    private static final long WAIT_TIME_DEBUG = 15;
    private static final long WAIT_TIME = 3;
    /**
     * Longest time doWork blocks for acknowledgements: 60,000 ms for apps with FLAG_DEBUGGABLE
     * set, 300,000 ms otherwise; this is chosen by the manifest flag, not by isDebug().
     */
    private static final long LOCK_WAIT_TIME_DEBUG = 60 * 1000;
    private static final long LOCK_WAIT_TIME = 5 * 60 * 1000;

    public static final String UNIQUE_WORK_NAME = "BGNPendingSubscriptionWorker";
    /**
     * Monitor shared by doWork, which waits on it, and onAllAcknowledgementsFinished, which sets
     * isAllAcknowledgementsFinished and notifies under it.
     */
    private final Object mLock = new Object();
    /**
     * Preference key set to true by the first doWork run that sends the "working" event; in
     * release scheduling it also stops further "scheduled" events.
     */
    private static final String WORKER_EVENT_RECORDED = "worker_event_recorded";

    /**
     * Set only by onAllAcknowledgementsFinished when no error came first; markAsFailed clears it,
     * and doWork returns success only if it is still true.
     */
    private boolean isSuccessfullyCompleted = false;
    /**
     * Set by onError or by markAsFailed; any true value blocks success for this run.
     */
    private boolean isAnyFailedToVerify = false;
    /**
     * Set only after a timeout; every listener callback checks it and then ignores late events.
     */
    private boolean isFailed = false;
    /**
     * Written under mLock so that a finish arriving before doWork starts waiting lets doWork skip
     * the wait.
     */
    private boolean isAllAcknowledgementsFinished = false;

    /**
     * {@inheritDoc}
     */
    public BGNPendingSubscriptionWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Clears the resources when we finish working on the task.
     */
    private void clearResources() {
        // Marks the purchase manager as released and detaches this worker so that later callbacks
        // no longer reach it.
        PurchaseManager.released = true;
        PurchaseManager.removeMonitorListener(this);
        PurchaseManager.removeVerificationListener(this);
        if (!PurchaseManager.isConnected()) {
            PurchaseManager.endConnection();
            PurchaseManager.clearPendingPurchases();
            PurchaseManager.releaseClient();
        }
    }

    /**
     * Converts an elapsed time in milliseconds to string.
     *
     * @param elapsedMillis The elapsed time in milliseconds.
     * @return The formatted string. This will be in {@code hh:mm:ss.SSS} format.
     */
    private String getFormattedElapsedTime(long elapsedMillis) {
        // Each unit is reduced modulo the next larger one. For example, 3,723,456 ms gives 1 h, 62
        // % 60 = 2 min, 3723 % 60 = 3 s and 456 ms, so "01:02:03.456"; hours wrap after 24.
        long hours = MILLISECONDS.toHours(elapsedMillis) % 24;
        long minutes = MILLISECONDS.toMinutes(elapsedMillis) % 60;
        long seconds = MILLISECONDS.toSeconds(elapsedMillis) % 60;
        long mseconds = elapsedMillis % 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d.%03d", hours, minutes, seconds, mseconds);
    }

    /**
     * Gets the {@link PeriodicWorkRequest} object
     *
     * @return The work request to be scheduled as the work's state.
     */
    private static PeriodicWorkRequest getRequest() {
        // Debug request: 15-minute period, 30-second initial delay, 15-second linear backoff, runs
        // only with a connected network.
        if (BGNMessagingService.isDebug()) {
            return new PeriodicWorkRequest.Builder(BGNPendingSubscriptionWorker.class, WAIT_TIME_DEBUG, TimeUnit.MINUTES)
                    .setInitialDelay(30, TimeUnit.SECONDS)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, RETRY_WORKER_TIME, TimeUnit.SECONDS)
                    .setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build())
                    .build();
        } else {
            // Release request: 3-hour period, 3-minute initial delay, 15-minute linear backoff,
            // runs only with a connected network.
            return new PeriodicWorkRequest.Builder(BGNPendingSubscriptionWorker.class, WAIT_TIME, TimeUnit.HOURS)
                    .setInitialDelay(3, TimeUnit.MINUTES)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, RETRY_WORKER_TIME, TimeUnit.MINUTES)
                    .setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build())
                    .build();
        }
    }

    /**
     * Marks this worker as failed after the wait time has passed, so that the work is retried later.
     */
    private void markAsFailed() {
        // Clears success and sets both failure flags, so doWork returns retry and all later
        // callbacks are ignored.
        isSuccessfullyCompleted = false;
        isAnyFailedToVerify = true;
        isFailed = true;
    }

    /**
     * Schedules the periodic worker that processes pending purchases.
     */
    public static void scheduleWorker(Context context) {
        // A null context schedules nothing.
        if (context == null) {
            return;
        }
        // Returns only when all three checks fail: not the main process, no WorkManagerInitializer
        // component, and initialization not allowed.
        if (!AnalyticsUtils.isMainProcess(context) && !AnalyticsUtils.hasComponent(context, WorkManagerInitializer.class) && !PurchaseManager.isInitializationAllowed(context)) {
            Logger.i(TAG, "scheduleWorker has called from a sub-process and initialization is not permitted. Returning.");
            return;
        }

        PurchaseManager.runInBackground(false, () -> {
            try {
                // WorkManager.initialize throws if WorkManager is already initialized; the
                // exception is swallowed so that getInstance below can still run.
                WorkManager.initialize(context, new Configuration.Builder().build());
            } catch (Exception ignored) {
            }

            WorkManager workManager;
            try {
                // If no instance can be obtained, nothing is enqueued.
                workManager = WorkManager.getInstance(context);
            } catch (Exception ignored) {
                return;
            }

            Logger.d(TAG, "Scheduling pending subscription worker.");
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Debug scheduling always sends the event and uses REPLACE, so each call swaps in a
            // fresh request with the debug timings.
            if (BGNMessagingService.isDebug()) {
                if (!sharedPreferences.getBoolean(WORKER_EVENT_RECORDED, false)) {
                    sharedPreferences.edit().remove(WORKER_EVENT_RECORDED).apply();
                }
                AnalyticsTracker.trackEvent(context, "PendingSubWorker_scheduled")
                        .send();

                workManager.enqueueUniquePeriodicWork(UNIQUE_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, getRequest());
            } else {
                // Release scheduling sends the event only until doWork has recorded it. KEEP
                // leaves any existing periodic schedule and its timing untouched.
                if (!sharedPreferences.getBoolean(WORKER_EVENT_RECORDED, false)) {
                    AnalyticsTracker.trackEvent(context, "PendingSubWorker_scheduled")
                            .send();
                }

                workManager.enqueueUniquePeriodicWork(UNIQUE_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, getRequest());
            }
        });
    }


    /**
     * {@inheritDoc}
     */
    @NonNull
    @SuppressLint("ApplySharedPref")
    @Override
    public Result doWork() {
        Logger.d(TAG, "Executing subscription worker.");
        // The services below are initialized with an Application, so any other context type takes
        // the failure branch.
        if (getApplicationContext() instanceof Application) {
            Logger.i(TAG, "Calling purchases manager for initialization.");
            // Initialize billing manager.
            Application application = (Application) getApplicationContext();
            BGNMessagingService.initialize(application);
            // Listeners are registered before PurchaseManager.initialize, so callbacks raised
            // during initialization already reach this worker.
            PurchaseManager.released = false;
            PurchaseManager.addMonitorListener(this);
            PurchaseManager.addVerificationListener(this);
            PurchaseManager.initialize(application);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
            if (!sharedPreferences.getBoolean(WORKER_EVENT_RECORDED, false)) {
                AnalyticsTracker.trackEvent(application, "PendingSubWorker_working")
                        .send();

                // commit writes synchronously, so the flag is written before the worker blocks on
                // the lock.
                sharedPreferences.edit().putBoolean(WORKER_EVENT_RECORDED, true).commit();
            }

            // Pause the process until the listeners release the lock or the wait time passes. The wait time is
            // shorter for debuggable builds.
            boolean debuggable = false;
            // Failure to read the flag leaves debuggable false, which means the five-minute wait
            // is used.
            try {
                ApplicationInfo appInfo = getApplicationContext().getApplicationInfo();
                debuggable = 0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
            } catch (Exception ignored) {
            }

            long waitTime = debuggable ? LOCK_WAIT_TIME_DEBUG : LOCK_WAIT_TIME;
            long startTime = SystemClock.elapsedRealtime();
            synchronized (mLock) {
                try {
                    // Checking the flag under the same lock used to notify means a finish that has
                    // already happened is not missed. wait releases the lock until notifyAll or
                    // the timeout.
                    if (!isAllAcknowledgementsFinished) {
                        mLock.wait(waitTime);
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the result then depends on the flags as
                    // they stand.
                    Logger.errorWithDetails(TAG, "Worker interrupted. Releasing connections and returning retry.", BGNMessagingService.getErrorDetails(e));
                }
            }

            long elapsedRealtime = SystemClock.elapsedRealtime() - startTime;
            Logger.i(TAG, "Processed pending purchases. Elapsed time: " + getFormattedElapsedTime(elapsedRealtime));
            // A timeout is detected from elapsed time. For example, in release a notify after
            // 120,000 ms is below 300,000 and keeps the callbacks' outcome. Returning at 300,000
            // ms or later marks the run failed, even if a finish arrived at that moment.
            if (elapsedRealtime >= waitTime) {
                markAsFailed();
                Logger.i(TAG, "Will retry this process in another time.");
            }

            // Runs on both outcomes, so the listeners are removed before the result is returned.
            clearResources();
            // Success requires a finish with no prior error and no timeout; anything else returns
            // retry, which uses the request's linear backoff.
            if (isSuccessfullyCompleted) {
                return Result.success();
            } else {
                return Result.retry();
            }
        } else {
            String msg = "Application context is not an instance of Application. Instead, class is < " + getApplicationContext().getClass() + ">. Subscription worker cannot work, returning failure.";
            Logger.e(TAG, msg);
            AnalyticsUtils.reportException(new IllegalArgumentException(msg));

            // Waits 5,000 ms before returning failure; no listener was registered on this path to
            // notify the lock sooner.
            synchronized (mLock) {
                try {
                    mLock.wait(5000);
                } catch (InterruptedException e) {
                    Logger.e(TAG, "Worker interrupted.");
                }
            }
            return Result.failure();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAcknowledgementStarted(int purchaseCount) {
        // Once a timeout has marked the worker failed, late events from the purchase manager are
        // ignored.
        if (isFailed) {
            return;
        }

        if (BGNMessagingService.isDebug()) {
            Logger.i(TAG, "Acknowledgement process started from worker. Count: " + purchaseCount);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAllAcknowledgementsFinished() {
        if (isFailed) {
            return;
        }

        Logger.i(TAG, "All acknowledgements are finished, releasing worker.");
        // An onError that arrives before this finish keeps the run unsuccessful.
        if (!isAnyFailedToVerify) {
            isSuccessfullyCompleted = true;
        }

        // Sets the flag and wakes doWork under the lock, which pairs with the check before the
        // wait.
        synchronized (mLock) {
            isAllAcknowledgementsFinished = true;
            mLock.notifyAll();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseAcknowledged(Purchase purchase) {
        if (isFailed) {
            return;
        }

        Logger.i(TAG, BGNMessagingService.isDebug() ? "Purchase is acknowledged. Purchase details: " + purchase : "Purchase is acknowledged.");
        // A null purchase yields the event name "purchase_acknowledged_" with no suffix.
        AnalyticsTracker.trackEvent(getApplicationContext(), "purchase_acknowledged_" + (purchase == null ? "" : purchase.g())).send();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(Purchase purchase, int responseCode, String debugMessage, Exception e) {
        if (isFailed) {
            return;
        }

        // The exception is passed to the log only when isDebug() is true.
        Logger.error(TAG, "Error while trying to acknowledge purchase. Code: " + responseCode + ", message: " + debugMessage, BGNMessagingService.isDebug() ? e : null);
        // Spaces become underscores, so "Billing unavailable" gives
        // "Error_worker_Billing_unavailable"; a null or empty message falls back to a name built
        // from the response code.
        if (!TextUtils.isEmpty(debugMessage)) {
            AnalyticsTracker.trackEvent(getApplicationContext(), "Error_worker_" + debugMessage.replaceAll(" ", "_")).send();
        } else {
            AnalyticsTracker.trackEvent(getApplicationContext(), "Error while trying to acknowledge purchase. Code: " + responseCode).send();
        }
        // Any error makes this run return retry, even if all acknowledgements later finish.
        isAnyFailedToVerify = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseNotAcknowledged(Purchase purchase) {
        if (isFailed) {
            return;
        }

        Logger.i(TAG, BGNMessagingService.isDebug() ? "Purchase is not acknowledged. Details: " + purchase : "Purchase is not acknowledged.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseNotVerified(Purchase purchase, String reason) {
        if (isFailed) {
            return;
        }

        Logger.i(TAG, BGNMessagingService.isDebug() ? "Purchase is not verified. Purchase details: " + purchase : "Purchase is not verified.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseVerified(Purchase purchase) {
        if (isFailed) {
            return;
        }

        Logger.i(TAG, BGNMessagingService.isDebug() ? "Purchase is verified. Purchase details: " + purchase : "Purchase is verified.");
        AnalyticsTracker.trackEvent(getApplicationContext(), "purchase_verified_" + (purchase == null ? "" : purchase.g())).send();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchasesReady(List<SkuDetails> availableSkuDetails) {
        if (isFailed) {
            return;
        }

        Logger.i(TAG, "Purchases are ready. Size: " + availableSkuDetails.size());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchasesUpdated(boolean subscriptionsSupported, boolean inappSupported) {
        if (isFailed) {
            return;
        }

        Logger.i(TAG, "Purchases updated. Has sub: " + subscriptionsSupported);
        // The event name ends in "true" or "false" from subscriptionsSupported.
        AnalyticsTracker.trackEvent(getApplicationContext(), "purchase_updated_with_" + subscriptionsSupported).send();
    }
}
