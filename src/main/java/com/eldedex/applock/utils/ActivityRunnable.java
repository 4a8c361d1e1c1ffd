package com.eldedex.applock.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import unnamed.ContextRunnable;

/** A task of a screen that runs with the screen as its context. */
public abstract class ActivityRunnable extends ContextRunnable {
    public ActivityRunnable(@NonNull Activity activity) {
        super(activity);
    }
}
