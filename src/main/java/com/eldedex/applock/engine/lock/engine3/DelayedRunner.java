package com.eldedex.applock.engine.lock.engine3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppLogger;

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

    /**
     * A runner with its own thread named {@code name} (the lock service's detection thread): once
     * started it runs {@code tick} on that thread every {@code intervalMs}.
     */
    public DelayedRunner(@NonNull Runnable tick, @NonNull String name, long intervalMs) {
        this.tick = tick;
        this.threadName = name;
        this.intervalMs = intervalMs;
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

    // ---- Runner threads (the lock service's detection thread) -----------------------------------
    // Runners started and not stopped, for stopAll.
    private static final Set<DelayedRunner> startedRunners =
            Collections.newSetFromMap(new WeakHashMap<>());

    @Nullable
    private Runnable tick;
    private String threadName = "AL-DelayedRunner-thread";
    private long intervalMs;
    @Nullable
    private HandlerThread thread;
    @Nullable
    private Handler handler;
    private boolean ticking = false;
    // The lifecycle states of the screens this runner started (see LockActivityListener).
    @Nullable
    private Map<String, String> session;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            Runnable work = tick;
            if (work != null) {
                work.run();
            }
            Handler next;
            synchronized (DelayedRunner.this) {
                next = ticking ? handler : null;
            }
            if (next != null) {
                next.postDelayed(this, intervalMs);
            }
        }
    };

    /** Starts the thread (a new one after stop) and the ticks; a running runner starts its ticks over. */
    public synchronized void start() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread(threadName);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        ticking = true;
        handler.removeCallbacks(loop);
        handler.post(loop);
        synchronized (startedRunners) {
            startedRunners.add(this);
        }
    }

    /** Stops the ticks and ends the thread once the work queued on it has run. */
    public synchronized void stop() {
        ticking = false;
        if (handler != null) {
            handler.removeCallbacks(loop);
        }
        if (thread != null) {
            thread.quitSafely();
        }
        thread = null;
        handler = null;
        synchronized (startedRunners) {
            startedRunners.remove(this);
        }
    }

    /** Stops the runner and starts it again on a new thread. */
    public synchronized void restart() {
        this.stop();
        this.start();
    }

    /** Whether the runner's thread ended without stop (a tick threw). */
    public synchronized boolean isFinished() {
        return thread != null && !thread.isAlive();
    }

    /** Stops every started runner (the screen went off). */
    public static void stopAll() {
        List<DelayedRunner> runners;
        synchronized (startedRunners) {
            runners = new ArrayList<>(startedRunners);
        }
        for (DelayedRunner runner : runners) {
            runner.stop();
        }
    }

    /** A new record of screen states, for a LockActivityListener. */
    @NonNull
    public static Map<String, String> newSession() {
        return Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Starts a screen of the app and follows its lifecycle with the listener.
     *
     * @param immediately start it now, on the calling thread (else on the main thread, after the work queued there)
     * @param animate     keep the system's screen transition (else none)
     */
    public void startActivity(@NonNull Context context, @NonNull Intent intent,
                              boolean immediately, @NonNull LockActivityListener listener, boolean animate) {
        this.track(listener);
        if (!animate) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Runnable start = () -> {
            try {
                context.startActivity(intent);
            } catch (RuntimeException e) {
                AppLogger.warn("DelayedRunner", "screen not started: " + intent, e);
            }
        };
        if (immediately) {
            start.run();
        } else {
            post(start);
        }
    }

    /** Whether a screen of the class that this runner started last is created and not finished. */
    public boolean isActivityActive(@NonNull Class<?> activityClass) {
        Map<String, String> states;
        synchronized (this) {
            states = session;
        }
        String state = states != null ? states.get(activityClass.getName()) : null;
        return state != null && !LockActivityListener.STATE_FINISHED.equals(state)
                && !LockActivityListener.STATE_DESTROYED.equals(state);
    }

    /** Hands the intent to the running screen of its class, which builds itself anew for it (onNewIntent). */
    public void recreateActivity(@NonNull Context context, @NonNull Intent intent,
                                 @NonNull LockActivityListener listener) {
        this.track(listener);
        Intent again = new Intent(intent)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            again.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(again);
    }

    private synchronized void track(@NonNull LockActivityListener listener) {
        session = listener.session;
        CommunicationActivity.setListener(listener);
    }
}
