package com.eldedex.applock.engine.lock.engine3;

import androidx.annotation.NonNull;

/** Runs a lock screen's later steps: after the delay, on the main thread (see DelayedRunner). */
public final class BackgroundExecutor {
    private BackgroundExecutor() {
    }

    public static boolean runDelayed(@NonNull Runnable task, long delayMillis) {
        return DelayedRunner.postDelayed(task, delayMillis);
    }
}
