package com.eldedex.applock.engine.lock.engine3;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.AppSettings;
import unnamed.LockContainerView;
import unnamed.OverlayPermission;
import unnamed.PermissionFlow;

/**
 * Keeps a lock screen in step with the way locks are shown. A lock screen is made for the overlay
 * permission state of its time: the service's overlay while the app may draw over other apps, the
 * lock activity otherwise. When the state changes under a shown lock, the engine tells its host to
 * close, and the service locks again the way that now fits. It also readies the lock layout it is
 * attached to, and reports the outcome of an overlay permission request made from the lock screen.
 */
public final class LockEngine {
    private static volatile boolean delayedResume = false;
    private static volatile boolean interacting = false;
    private static volatile boolean settingsFlowActive = false;

    private final boolean activityHost;
    private final boolean madeWithOverlay;
    private final LockEngineListener listener;
    @Nullable
    private final PermissionFlow.OnResultListener permissionListener;
    private boolean finished = false;

    /** Told when the lock screen should close. */
    public interface LockEngineListener {
        /** @param isPasscodeLock whether the closing lock asks for a PIN */
        void onLockEngineFinish(boolean isPasscodeLock);
    }

    /**
     * @param activityHost    whether the host is the lock activity (else the service's overlay)
     * @param canDrawOverlays the overlay permission state the lock screen was made for
     */
    public LockEngine(boolean activityHost, boolean canDrawOverlays, @NonNull LockEngineListener listener,
                      @Nullable PermissionFlow.OnResultListener permissionListener) {
        this.activityHost = activityHost;
        this.madeWithOverlay = canDrawOverlays;
        this.listener = listener;
        this.permissionListener = permissionListener;
    }

    /** Whether the next resume of a lock activity is handled one second late (after a settings visit). */
    public static boolean isDelayedResume() {
        return delayedResume;
    }

    public static void setDelayedResume(boolean delayed) {
        delayedResume = delayed;
    }

    /** Whether the user is in the middle of an interaction the lock must not interrupt. */
    public static boolean isInteracting() {
        return interacting;
    }

    public static void setInteracting(boolean value) {
        interacting = value;
    }

    /** Whether the user was sent to the overlay permission settings from a lock screen. */
    public static boolean isSettingsFlowActive() {
        return settingsFlowActive;
    }

    public static void setSettingsFlowActive(boolean active) {
        settingsFlowActive = active;
    }

    /** The lock layout is in place: it is readied, and the overlay state is checked again. */
    public void attach(@Nullable View content) {
        if (content instanceof LockContainerView) {
            ((LockContainerView) content).onReady();
        }
        if (content != null) {
            checkOverlayState(content.getContext());
        }
    }

    /** The lock activity came back to the front. */
    public void onActivityResumed(@NonNull Activity activity) {
        boolean canDraw = OverlayPermission.canDrawOverlays(activity);
        if (settingsFlowActive) {
            settingsFlowActive = false;
            if (permissionListener != null) {
                permissionListener.onPermissionResult(canDraw);
            }
        }
        checkOverlayState(activity);
    }

    private void checkOverlayState(Context context) {
        if (finished) {
            return;
        }
        boolean canDraw = OverlayPermission.canDrawOverlays(context);
        // An overlay lock that lost the permission, or a lock activity that gained it, closes.
        boolean outdated = activityHost ? canDraw && !madeWithOverlay : !canDraw && madeWithOverlay;
        if (outdated) {
            finished = true;
            listener.onLockEngineFinish(AppSettings.LOCK_TYPE_PIN.equals(AppSettings.getLockType()));
        }
    }
}
