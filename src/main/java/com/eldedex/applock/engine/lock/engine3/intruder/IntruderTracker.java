package com.eldedex.applock.engine.lock.engine3.intruder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.AppPrefs;
import unnamed.LockEvents;
import unnamed.UnlockMethod;
import unnamed.UnlockState;

/**
 * Counts the wrong attempts on LockActivity (see LockEvents): a screen that is a Listener is asked
 * for the intruder photo when the count reaches the one the intruder selfie setting chose.
 */
public final class IntruderTracker {
    @Nullable
    private static Listener current;

    private IntruderTracker() {
    }

    /** A lock screen that takes the intruder photo. */
    public interface Listener extends LockEvents.Listener {
        void takeIntruderPhoto();

        @Override
        default void onIntruderCaptureRequested() {
            takeIntruderPhoto();
        }
    }

    public static synchronized void onFailedAttempt(@NonNull Context context, @NonNull UnlockMethod method) {
        if (context instanceof Listener && current != context) {
            if (current != null) {
                LockEvents.removeListener(current);
            }
            current = (Listener) context;
            LockEvents.addListener(current);
        }
        LockEvents.notifyWrongAttempt(context, method);
    }

    /** The lock was unlocked: its attempts are stored (for the app in UnlockState) and counting starts over. */
    public static synchronized void reset() {
        if (current != null) {
            LockEvents.removeListener(current);
            current = null;
        }
        Context context = AppPrefs.getContext();
        if (context != null) {
            LockEvents.notifyLockClosed(context, UnlockState.lastPackage, true);
        }
    }
}
