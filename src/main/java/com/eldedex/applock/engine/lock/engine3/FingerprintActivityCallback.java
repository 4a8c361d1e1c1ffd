/*
 * Tracks the lifecycle of the lock activity started for fingerprint unlock and restarts it if it
 * stops without finishing properly. The started, paused and destroyed callbacks set the
 * activityFinished flag, which is read when the activity stops. The start time, launch intent and
 * the relock and user-action flags are kept so a restart can reuse them. On creation it also asks
 * the service to load ads, but only when relock-on-close is off, none of the listed settings
 * blocks it and the user is not premium.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import java.util.Map;

import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.FingerprintState;
import unnamed.PremiumState;
import unnamed.SettingsManager;

public class FingerprintActivityCallback extends LockActivityListener {

    public final LockService service;

    public final boolean relockOnClose;
    public final long startTimeMs;
    public final Intent launchIntent;
    public final boolean fromUserAction;
    /**
     * Set to true on start and re-derived from isFinishing on pause and destroy; a stop that sees
     * it false is treated as an improper finish.
     */
    public boolean activityFinished = false;

    public FingerprintActivityCallback(LockService boundService, Map collection, boolean closesOnRelock, long startTimeMillis, Intent launchedIntent, boolean userAction) {
        super(collection);
        service = boundService;
        relockOnClose = closesOnRelock;
        startTimeMs = startTimeMillis;
        launchIntent = launchedIntent;
        fromUserAction = userAction;
    }

    @Override
    public void onActivityStopped(@Nullable Activity activity, @Nullable String activityName) {
        super.onActivityStopped(activity, activityName);
        // A restart needs all of these: the throttle window since startTimeMs has elapsed, the
        // flag is false, no unlock is running, the lock is visible, the screen is on, and
        // fingerprint is in the INITIALIZED state.
        if (LockService.isThrottleElapsed(startTimeMs) &&
                !activityFinished && !LockService.isUnlockInProgress(service) && LockService.isLockVisibleNow() &&
                LockService.screenInteractive && LockService.getFingerprintStateFor(service) == FingerprintState.INITIALIZED) {
            AppLogger.info("AL-LockService", "Fingerprint activity has finished improperly. Restarting...");
            DelayedRunner.postNow(() -> {
                // The throttle is checked once more when the posted task runs, before the activity
                // is started again.
                if (LockService.isThrottleElapsed(startTimeMs))
                    LockService.runStartLockActivity(service, launchIntent, relockOnClose, fromUserAction);
            });
        }
    }

    @Override
    public boolean onActivityStarted(@Nullable Activity activity, @Nullable String activityName) {
        // The pause that normally comes before a stop overwrites this with the activity's
        // finishing state.
        activityFinished = true;
        return super.onActivityStarted(activity, activityName);
    }

    @Override
    public void onActivityPaused(@Nullable Activity activity, @Nullable String activityName) {
        super.onActivityPaused(activity, activityName);
        // A null activity counts as not finishing, which leaves a later stop free to restart it.
        activityFinished = activity != null && activity.isFinishing();
    }

    @Override
    public void onActivityCreated(@Nullable Activity activity, @Nullable String activityName) {
        super.onActivityCreated(activity, activityName);
        if (!relockOnClose && !AppSettings.isMasterLockDisabled() && !LockEngine.isSettingsFlowActive() && !SettingsManager.isFingerprintBlocked()
                && !PremiumState.instance.isPremium()) {
            LockService.runLoadAds(service);
        }
    }

    @Override
    public void onActivityDestroyed(@Nullable Activity activity, @Nullable String activityName) {
        super.onActivityDestroyed(activity, activityName);
        activityFinished = activity != null && activity.isFinishing();
    }
}
