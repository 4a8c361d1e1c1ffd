package com.syvano.core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Sends a screen's view event: created in a screen's initializer, it registers on the screen and
 * calls {@link #sendEvent()} each time the screen is resumed.
 */
public abstract class ViewEventTask {
    private final LifecycleHost<?> host;

    protected <T extends LifecycleHost<T>> ViewEventTask(@NonNull T host) {
        this.host = host;
        host.addLifecycleCallbacks(new LifecycleCallbacks<T>() {
            @Override
            public void onResume(@NonNull T resumed) {
                sendEvent();
            }
        });
    }

    /** Sends the event; runs on the main thread while the screen is resumed. */
    public abstract void sendEvent();

    /** The screen's context, for the analytics call. */
    @NonNull
    public final Context getEventContext() {
        return host.asContext();
    }
}
