package com.eldedex.applock.engine.lock.engine3;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;

import com.eldedex.applock.AppClass;

import unnamed.AppPrefs;

/** What a lock screen (LockActivity) asks of the application that hosts the lock screens. */
public final class LockHost extends ContextWrapper {
    public LockHost(@NonNull AppClass app) {
        super(app);
    }

    private AppClass app() {
        return (AppClass) getBaseContext();
    }

    /** Sets up what a lock screen needs when the first-run setup has not done it yet. */
    public void initialize(@NonNull Context context) {
        app().initializeComponents();
    }

    /** Whether the app's own launcher icon is hidden ("hide_applock"): its lock screens then name no app. */
    public boolean isAppIconHidden() {
        return AppPrefs.getBoolean("hide_applock", false);
    }

    /** The lock screen is to close: the other lock screens and the fingerprint carriers close with it. */
    public void setHomePressed(boolean pressed) {
        if (pressed) {
            app().finishLockScreens(true, true, false);
        }
    }
}
