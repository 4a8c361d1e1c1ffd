package com.eldedex.applock.config;

import android.app.Activity;

import androidx.annotation.NonNull;

import unnamed.LockScreenHelper;

/** How a lock screen is made at its start. */
public final class Config {
    private Config() {
    }

    /** Whether the app may draw over other apps now, the state a lock screen is made for. */
    public static boolean get(@NonNull Activity activity) {
        return LockScreenHelper.getInitialState(activity);
    }
}
