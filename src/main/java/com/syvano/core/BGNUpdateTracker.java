/*
 * Checks for an in-app update through the Play Core update manager and shows the update flow when
 * one is available. It remembers the last finished check in static state, so repeated calls within
 * six hours skip the check. The path runs checkUpdate, then runUpdateCheck, which posts the work
 * to the main thread, then checkForUpdate, which asks the manager for update info and passes it to
 * handleUpdateInfo. The update popup is deferred until the activity can show it. notifyResultThen
 * records the check time and delivers the callback on the main thread.
 */
package com.syvano.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import utils.ActivityUtils;

import com.syvano.analytics.ErrorReporter;
import com.syvano.analytics.Analytics;
import com.google.android.play.core.tasks.OnFailureListener;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import androidx.preference.PreferenceManager;

public class BGNUpdateTracker {
    /**
     * Despite its name, this becomes true only once a check has finished (in markChecked), and it
     * is cleared by reset.
     */
    private static volatile boolean checkRunning = false;
    /**
     * Value of SystemClock.elapsedRealtime() at the last finished check, or -1 when none has
     * finished yet.
     */
    private static volatile long lastCheckTime = -1;

    @SuppressLint("ApplySharedPref")
    static void runUpdateCheck(final BGNBaseActivity activity,
                               final int requestCode,
                               final UpdateCallback callback) {
        ActivityUtils.runOrPostToMainThread(() -> runCheck(activity, requestCode, callback));
    }

    /**
     * Runs an update check for the given activity with the request code 125.
     *
     * @param activity The base activity from which the check is started.
     * @param callback The callback that will be notified when the update check is done.
     */
    public static void checkUpdate(BGNBaseActivity activity,
                                   UpdateCallback callback) {
        // Every public check uses request code 125 for the update flow started in showUpdatePopup.
        runUpdateCheck(activity, 125, callback);
    }

    /**
     * The cache shortcut applies only when a callback is given; with a null callback, a fresh
     * check runs even within the six-hour window.
     */
    static void checkForUpdate(Activity activity,
                               int requestCode,
                               final UpdateCallback callback) {
        // If cache is valid, then there is no reason to check again.
        if (isCheckCacheValid() && callback != null) {
            ActivityUtils.runOrPostToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
            // Returning here skips markChecked, so a cached answer does not extend the six-hour
            // window.
            return;
        }

        try {
            Context context = activity.getApplicationContext();
            final PackageManager pm = context.getPackageManager();

            String versionNameTmp;
            try {
                versionNameTmp = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // The fallback name is only used as the app_version analytics parameter when the
                // popup is shown.
                versionNameTmp = "Unknown-01";
            }

            // Create the appUpdateManager.
            AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
            // This is copied into a final local so the success lambda below can capture it.
            final String versionName = versionNameTmp;

            // Wait for a result from the update manager.
            manager.getAppUpdateInfo()
                    .addOnSuccessListener(info -> handleUpdateInfo(manager, activity, requestCode, versionName, callback, info))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            notifyResult(callback, false);
                        }
                    });

        } catch (Exception e) {
            // Failures while setting up the request report false directly, without markChecked, so
            // they do not start a cache window.
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Returns true for a null context. With the two preference strings defaulting to empty, the
     * update is allowed when nothing is stored.
     */
    public static boolean isUpdateAllowed(Context context) {
        if (context == null) {
            return true;
        }

        // Get the shared preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String packageName = prefs.getString("com.example.analyticsmodule.NON_USED_APP", "");
        String url = prefs.getString("com.example.analyticsmodule.NON_USED_TARGET_URL", "");

        // The update is allowed unless the stored package is this app and a target url is set.
        return !context.getPackageName().equals(packageName) || TextUtils.isEmpty(url);
    }

    /**
     * Example: if lastCheckTime is 1,000,000 ms, the window is 6*60*60*1000 = 21,600,000 ms long,
     * so the cache stays valid while elapsedRealtime is below 22,600,000.
     */
    public static boolean isCheckCacheValid() {
        // If no check has finished or the last check time is not set, the cache is invalid.
        if (!checkRunning || lastCheckTime <= 0)
            return false;
        // Otherwise check if the last check is less than 6 hours away.
        return SystemClock.elapsedRealtime() < lastCheckTime + 6 * 60 * 60L * 1000L;
    }

    static void onUpdateStateChanged(Context context, boolean isAllowed) {
    }

    /**
     * Clears the cache, so the next checkForUpdate always queries the update manager.
     */
    static void reset() {
        checkRunning = false;
        lastCheckTime = -1;
    }

    private static void runCheck(BGNBaseActivity activity,
                                 int requestCode,
                                 UpdateCallback callback) {
        checkForUpdate(activity, requestCode, callback);
    }

    private static void showUpdatePopup(AppUpdateManager manager,
                                        AppUpdateInfo info,
                                        Activity activity,
                                        int requestCode,
                                        String versionName) {
        // Exceptions from starting the flow are passed to ErrorReporter and are not rethrown, so
        // the analytics event is only sent after a successful start.
        try {
            // Start the update.
            manager.startUpdateFlowForResult(info, 0, activity, requestCode);

            // Log about the event.
            Analytics.event(activity, "update_popup_view")
                    .param("app_version", versionName)
                    .send();
        } catch (Exception e) {
            ErrorReporter.report(new Exception("Exception while calling update popup. Check cause for details.", e));
        }
    }

    private static void runWhenActive(BGNBaseActivity activity, Runnable runnable) {
        // The base activity decides whether to run the popup now or hold it until it is resumed.
        activity.runOrDeferUntilResumed(runnable);
    }

    /**
     * Receives the manager's answer and decides whether the popup is scheduled and what the
     * callback is told.
     */
    private static void handleUpdateInfo(AppUpdateManager manager,
                                         final Activity activity,
                                         final int requestCode,
                                         final String versionName,
                                         final UpdateCallback callback,
                                         final AppUpdateInfo info) {
        // Check if an update is available and the update type is allowed.
        boolean isUpdateAvailable = info.updateAvailability() == 2;
        boolean isUpdateAllowed = info.isUpdateTypeAllowed(0);

        // Both conditions must hold; otherwise the callback gets false at the end.
        if (isUpdateAvailable && isUpdateAllowed) {
            final Runnable runnable = () -> showUpdatePopup(manager, info, activity, requestCode, versionName);
            if (activity instanceof BGNBaseActivity) {
                BGNBaseActivity activityBase = (BGNBaseActivity) activity;
                // In this case the popup runnable is handed to the activity to keep until destroy,
                // and the callback is told true right away without waiting for it.
                if (activityBase.shouldIgnoreDestroy()) {
                    activityBase.setPendingRunnableUntilDestroy(runnable);
                    notifyResult(callback, true);
                } else {
                    // The callback gets true first, and only then is the popup scheduled, inside
                    // the same main-thread runnable.
                    notifyResultThen(callback, true, () -> BGNUpdateTracker.runWhenActive(activityBase, runnable));
                }
            } else if (activity instanceof ComponentActivity) {
                // Run the popup once the activity is resumed, then stop observing.
                ((ComponentActivity) activity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onResume(@NonNull LifecycleOwner owner) {
                        runnable.run();
                        // Removing the observer keeps later resumes from showing the popup again.
                        owner.getLifecycle().removeObserver(this);
                    }
                });
            }

            return;
        }

        notifyResult(callback, false);
    }

    private static void notifyResult(UpdateCallback callback, boolean isUpdateAvailable) {
        notifyResultThen(callback, isUpdateAvailable, null);
    }

    /**
     * Marks the check as finished before anything is posted, so a call to isCheckCacheValid after
     * this returns already sees the new time.
     */
    private static void notifyResultThen(UpdateCallback callback, boolean isUpdateAvailable, @Nullable Runnable thenRunnable) {
        markChecked();
        // When both the callback and the follow-up are null, nothing is posted, but the check time
        // is still recorded.
        if (callback != null || thenRunnable != null) {
            // The follow-up runnable runs on the main thread, after the callback when one is
            // given.
            ActivityUtils.runOrPostToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(isUpdateAvailable);
                    }

                    if (thenRunnable != null) {
                        thenRunnable.run();
                    }
                }
            });
        }
    }

    /**
     * Together with isCheckCacheValid, this starts a fresh six-hour window from the current
     * elapsed realtime.
     */
    private static void markChecked() {
        checkRunning = true;
        lastCheckTime = SystemClock.elapsedRealtime();
    }
}
