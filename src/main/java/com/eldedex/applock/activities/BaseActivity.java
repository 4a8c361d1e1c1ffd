package com.eldedex.applock.activities;

import androidx.annotation.NonNull;

import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import unnamed.CommonUtils;

/**
 * Base of the setup wizard screen: an app screen that runs its button steps so that an error in
 * one is logged instead of closing the screen.
 */
public abstract class BaseActivity extends AppLockerBaseActivity {
    /** Runs the step; an exception it throws is logged and does not reach the caller. */
    public final void runSafely(@NonNull Runnable step) {
        CommonUtils.runSafely(step);
    }
}
