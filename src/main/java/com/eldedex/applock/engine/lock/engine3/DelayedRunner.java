package com.eldedex.applock.engine.lock.engine3;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on one background thread shared by the lock's helpers, so
 * background jobs run one after another in the order given.
 */
public final class DelayedRunner {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AL-DelayedRunner");
        thread.setDaemon(true);
        return thread;
    });

    private DelayedRunner() {
    }

    /** Runs the task on the main thread after the work queued there now. */
    public static void post(@NonNull Runnable task) {
        mainHandler.post(task);
    }

    /** Runs the task on the main thread before the work queued there now. */
    public static void postNow(@NonNull Runnable task) {
        mainHandler.postAtFrontOfQueue(task);
    }

    /** Runs the task on the main thread after the delay; false when it could not be queued. */
    public static boolean postDelayed(@NonNull Runnable task, long delayMillis) {
        return mainHandler.postDelayed(task, delayMillis);
    }

    /** Runs the task on the main thread: at once when called there, else posted. */
    public static void runOnUiThread(@NonNull Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Runs the task on the background thread. */
    public static void runOnWorker(@NonNull Runnable task) {
        worker.execute(task);
    }
}
