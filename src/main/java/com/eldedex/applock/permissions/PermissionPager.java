package com.eldedex.applock.permissions;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.SplashAdController;

/**
 * The splash LockActivity shows over itself when the app is opened (see SplashAdController): it
 * runs in the given container and finishes on its own, or when dismissed.
 */
public final class PermissionPager {
    private final SplashAdController splash;

    public PermissionPager(@NonNull Activity activity, @Nullable ViewGroup container) {
        splash = new SplashAdController(activity, container);
    }

    /** Records that a lock screen got past its splash; the next one waits its interval. */
    public static void markPermissionsHandled(@NonNull Activity activity) {
        SplashAdController.notifyShown(activity);
    }

    /** Runs the callback when the splash is over (at once if it is). */
    public void doOnFinish(@NonNull PagerCallback callback) {
        splash.addOnClosedAction(callback::onFinished);
    }

    public void addStateListener(@NonNull PagerStateListener listener) {
        splash.addOnFinishedCallback(listener);
    }

    /** Whether the splash is still getting its content ready to show. */
    public boolean shouldShow() {
        return splash.isLoadingAd();
    }

    public boolean isShowing() {
        return splash.isShowingAd();
    }

    /** Whether back is the splash's to handle: it is not over yet. */
    public boolean isBlockingBack() {
        return !splash.isFinished();
    }

    public void dismiss() {
        splash.dismiss();
    }
}
