package com.eldedex.applock.engine.lock.engine3;

import androidx.annotation.NonNull;

/** The lock's view work on the main thread (see DelayedRunner). */
public final class MainThreadRunner {
    private MainThreadRunner() {
    }

    public static void runOnMain(@NonNull Runnable task) {
        DelayedRunner.runOnUiThread(task);
    }

    /** Runs the task on the main thread after the delay; false when it could not be queued. */
    public static boolean runOnMainDelayed(@NonNull Runnable task, long delayMillis) {
        return DelayedRunner.postDelayed(task, delayMillis);
    }
}
