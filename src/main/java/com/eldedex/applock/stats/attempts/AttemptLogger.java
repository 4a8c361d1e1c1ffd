package com.eldedex.applock.stats.attempts;

import androidx.annotation.Nullable;

import unnamed.WrongAttemptFeedback;

/** The feedback of an attempt on a lock screen: a failed one buzzes (see WrongAttemptFeedback). */
public final class AttemptLogger {
    /** A failed attempt. */
    public static final int FAILED = WrongAttemptFeedback.DEFAULT_MODE;

    private AttemptLogger() {
    }

    public static void log(@Nullable String packageName, int result) {
        WrongAttemptFeedback.play(packageName, result);
    }
}
