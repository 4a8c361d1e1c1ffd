/*
 * Reacts to system screen broadcasts and two app actions for the lock service. Screen on marks the
 * screen interactive, may reset package state, and restarts the service's main thread on the main
 * handler. Screen off drops unlock waits, stops work, finishes an open lock activity, removes a
 * lock overlay that is still shown and remembers the package that was in front. User present
 * passes that package back to the service when it is locked and runs any pending fingerprint
 * setup.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.eldedex.applock.AppClass;
import com.eldedex.applock.activities.BaseLockActivity;
import com.eldedex.applock.utils.timechange.TimeChangeWorker;

import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.CrashLogger;
import unnamed.SettingsManager;
import unnamed.ViewAttachHelper;
import unnamed.WindowHelper;

public class ScreenEventReceiver extends BroadcastReceiver {
    public final LockService service;

    public ScreenEventReceiver(LockService boundService) {
        super();
        service = boundService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        AppLogger.info("AL-LockService", "Event broadcast received, action: " + intentAction);
        // Broadcasts without an action are logged and then ignored.
        if (intentAction == null)
            return;

        switch (intentAction) {
            case Intent.ACTION_SCREEN_ON:
                LockService.screenInteractive = true;

                // Package state is reset only when overlays are allowed and no lock is currently
                // visible.
                if (LockService.isOverlayAllowed() && !LockService.isLockVisibleNow())
                    LockService.resetPackageStateFor(service);

                // Restarting the main thread and scheduling the time-change worker happen on the
                // main handler, after this receiver returns.
                LockService.getMainHandler(service).post(() -> {
                    CrashLogger.log("Screen on received.");
                    LockService.runRestartMainThread(service);
                    TimeChangeWorker.scheduleIfNeeded(service.getApplicationContext(), false);
                });
                break;
            case Intent.ACTION_SCREEN_OFF:
                LockService.screenInteractive = false;
                // The unlock wait and any pending fingerprint task are dropped when the screen
                // goes off, so a later user-present task has nothing queued from before.
                LockService.setWaitingForUnlock(service, false);
                LockService.setPendingFingerprintInit(service, null);
                // The package in front is captured now, before the background work; it is later
                // stored as the protected package and passed to the removal log.
                final String lastPackage = LockService.currentPackage;
                // The rest of screen-off handling starts on a background thread, and each view or
                // activity step is posted back to the main handler.
                CommonUtils.runInBackground(() -> {
                    LockService.logThrough(service, "Screen off received.");
                    LockService.getMainHandler(service).post(() -> {
                        LockService.logThrough(service, "Stopping threads.");
                        LockService.stopMainRunnableFor(service);
                        // Stops the main runnable and all delayed tasks, clears app caches, then
                        // finishes a lock activity that is not already finishing.
                        DelayedRunner.stopAll();

                        ((AppClass) service.getApplication()).clearCaches();

                        CommunicationActivity currentActivity = CommunicationActivity.getCurrent();
                        if (currentActivity instanceof BaseLockActivity && !currentActivity.isFinishing()) {
                            currentActivity.finish();
                        }

                        TimeChangeWorker.scheduleIfNeeded(service.getApplicationContext(), false);
                    });

                    // Posted after the stop task on the same handler, so it runs after that task.
                    LockService.getMainHandler(service).post(() -> SettingsManager.setScreenOffHandled(true));

                    // clear pending window on screen off
                    if (WindowHelper.hasPendingWindow())
                        WindowHelper.clearPendingWindow(null);

                    // cache view locally
                    final View cachedContainer = LockService.getOverlayContainer(service);
                    // Despite its name, this flag is true when the cached overlay container is
                    // still attached to a window.
                    boolean isAnimationActive = cachedContainer != null && ViewAttachHelper.isAttached(cachedContainer);
                    // Nothing is removed when the lock is not visible, no overlay view is active
                    // and the container is detached.
                    if (!LockService.isLockVisibleNow() && !LockService.isOverlayViewActive(service) && !isAnimationActive)
                        LockService.logThrough(service, "Lock screen is not visible after screen off.");
                    else {
                        LockService.logThrough(service, "Lock screen was visible after screen off. Removing view.");
                        // A lock activity that is active while no overlay view is active and the
                        // container is detached is only logged; nothing is removed in that case.
                        if (BaseLockActivity.isLockActive() && !LockService.isOverlayViewActive(service) && !isAnimationActive) {
                            // this is an invalid state
                            LockService.logThrough(service, "Screne off: Inconsistent state, service was locked but view was not attached to window.");
                        } else {
                            LockService.resetPackageStateFor(service);
                            if (LockService.isOverlayAllowed() || LockService.isOverlayViewActive(service) || isAnimationActive) {
                                LockService.logThrough(service, "Removing lock screen view.");
                                LockService.setRestoreOnRemove(service, false);
                                // Whether an overlay view is active is checked again when this
                                // posted task runs, not when it is posted.
                                LockService.getMainHandler(service).post(() -> {
                                    // An active overlay view is hidden through the service;
                                    // otherwise a container that is still attached is removed
                                    // directly, and a failure is only logged.
                                    if (LockService.isOverlayViewActive(service)) {
                                        LockService.logThrough(service, "Screen off: Removing original floating view.");
                                        LockService.logRemoveView(this.service,"screen off", LockService.currentPackage, lastPackage);
                                        LockService.runHideLockScreen(service, false, false);
                                    } else {
                                        LockService.logThrough(service, "Screen off: Floating view was not added after broadcast.");
                                        if (isAnimationActive && ViewAttachHelper.isAttached(cachedContainer)) {
                                            LockService.logThrough(service, "Inconsistent view state, removing a floating view from the manager immediately after screen off.");
                                            try {
                                                LockService.handleViewRemovalFor(service, cachedContainer, false);
                                                LockService.logThrough(service, "Inconsistent floating view removed.");
                                            } catch (Exception ignored) {
                                                LockService.logThrough(service, "Failed to remove inconsistent floating view.");
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // This runs right after the removal is posted, without waiting for it, so the
                    // package is stored even before the posted task runs.
                    LockService.setProtectedPackage(service, lastPackage);
                });
                break;
            case Intent.ACTION_USER_PRESENT:
                // The stored package is read again on the background thread and cleared
                // afterwards, so each remembered package is handled once.
                if (!TextUtils.isEmpty(LockService.getProtectedPackage(service)))
                    CommonUtils.runInBackground(() -> {
                        if (AppSettings.isLocked(LockService.getProtectedPackage(service)))
                            LockService.handleAppInfo(service, new ForegroundPackageHelper.AppInfo(LockService.getProtectedPackage(service), ""), true, false);
                        LockService.setProtectedPackage(service, "");
                    });

                LockService.getMainHandler(service).post(() -> {
                    // The posted task acts only while the wait flag is set; this method sets it to
                    // true after posting, and screen off clears it.
                    if (!LockService.isWaitingForUnlock(service))
                        return;

                    CrashLogger.log("User present received.");
                    // A pending fingerprint task takes priority. Otherwise, with an overlay active
                    // and fingerprint in either initialized state, fingerprint is set up again.
                    // The pending task is cleared either way.
                    if (LockService.getPendingFingerprintInit(service) != null) {
                        AppLogger.error("AL-LockService", "Activating fingerprint for AppLocker.");
                        LockService.getPendingFingerprintInit(service).run();
                    } else if (LockService.isOverlayViewActive(service)) {
                        switch (LockService.getFingerprintStateFor(service)) {
                            case INITIALIZED:
                            case INITIALIZED_WITH_BIOMETRICS:
                                service.initializeFingerprint();
                                break;
                        }
                    }

                    LockService.setPendingFingerprintInit(service, null);
                });

                LockService.setWaitingForUnlock(service, true);
                break;
            case "com.eldedex.applock.ACTION_FINGERPRINT":
                // The app's fingerprint action only sets the service's relock flag.
                LockService.setNeedsRelockFlag(service, true);
                break;
            case "com.eldedex.applock.ACTION_INTRUDER_IGNORE":
                // The intruder flag is cleared on a posted task, not inside the receiver call.
                DelayedRunner.postNow(AppSettings::clearNewIntruderFlag);
        }
    }
}
