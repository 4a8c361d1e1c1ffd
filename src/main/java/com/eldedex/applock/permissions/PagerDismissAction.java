package com.eldedex.applock.permissions;

import android.app.Activity;

import androidx.annotation.NonNull;

/** Runs the screen's action once its splash is over, unless the screen is closing by then. */
public final class PagerDismissAction implements PagerStateListener {
    private final Activity activity;
    private final Runnable action;

    public PagerDismissAction(@NonNull Activity activity, @NonNull Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onFinished(boolean canRequestAttentionFromUser) {
        if (!activity.isFinishing()) {
            action.run();
        }
    }
}
