package lockstate;

import android.content.Context;

import androidx.annotation.NonNull;

import unnamed.LockEvents;
import unnamed.UnlockMethod;

/** The lock screen's state across attempts: a failed attempt is counted by LockEvents. */
public final class LockStateHelper {
    private LockStateHelper() {
    }

    public static void recordAuthFailure(@NonNull Context context, @NonNull UnlockMethod method) {
        LockEvents.notifyWrongAttempt(context, method);
    }
}
