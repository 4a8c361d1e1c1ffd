package com.eldedex.applock.engine.lock.engine3;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Hears the lifecycle of the CommunicationActivity screens (CommunicationActivity.setListener) and
 * writes the last state of each screen, by class name, into the session map it was made with, so
 * whoever started the screen can tell whether it is still active. Subclasses add their own reaction
 * and call super.
 */
public class LockActivityListener {
    public static final String STATE_CREATED = "created";
    public static final String STATE_STARTED = "started";
    public static final String STATE_RESTARTED = "restarted";
    public static final String STATE_RESUMED = "resumed";
    public static final String STATE_PAUSED = "paused";
    public static final String STATE_STOPPED = "stopped";
    public static final String STATE_NEW_INTENT = "new_intent";
    public static final String STATE_FINISHED = "finished";
    public static final String STATE_DESTROYED = "destroyed";

    @NonNull
    public final Map<String, String> session;

    @SuppressWarnings("unchecked")
    public LockActivityListener(@NonNull Map session) {
        this.session = session;
    }

    /** Stores {@code state} for {@code name}; returns whether it differs from the stored one. */
    public final boolean record(@Nullable String name, @NonNull String state) {
        if (name == null) {
            return false;
        }
        synchronized (session) {
            return !state.equals(session.put(name, state));
        }
    }

    /** The last state stored for {@code name}, or null. */
    @Nullable
    public final String getState(@NonNull String name) {
        synchronized (session) {
            return session.get(name);
        }
    }

    public void onActivityCreated(@Nullable Activity activity, @Nullable String name) {
        record(name, STATE_CREATED);
    }

    /** @return whether the screen was not already started */
    public boolean onActivityStarted(@Nullable Activity activity, @Nullable String name) {
        return record(name, STATE_STARTED);
    }

    /** @return whether the screen was not already marked restarted */
    public boolean onActivityRestarted(@Nullable Activity activity, @Nullable String name) {
        return record(name, STATE_RESTARTED);
    }

    public void onActivityResumed(@Nullable Activity activity, @Nullable String name) {
        record(name, STATE_RESUMED);
    }

    public void onActivityPaused(@Nullable Activity activity, @Nullable String name) {
        record(name, STATE_PAUSED);
    }

    public void onActivityStopped(@Nullable Activity activity, @Nullable String name) {
        record(name, STATE_STOPPED);
    }

    public void onActivityNewIntent(@Nullable Activity activity, @Nullable String name) {
        record(name, STATE_NEW_INTENT);
    }

    /**
     * The screen is finishing.
     *
     * @return true when this listener is done with it (the screen then drops the listener)
     */
    public boolean onActivityFinished(@Nullable Activity activity, @Nullable String name) {
        record(name, STATE_FINISHED);
        return true;
    }

    public void onActivityDestroyed(@Nullable Activity activity, @Nullable String name) {
        record(name, STATE_DESTROYED);
    }
}
