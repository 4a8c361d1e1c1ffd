package com.syvano.core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A screen (activity or fragment) whose lifecycle events can be observed through
 * {@link LifecycleCallbacks}. T is the host's own type, which the callbacks receive.
 */
public interface LifecycleHost<T extends LifecycleHost<T>> {
    /** Registers the callbacks; one registered instance is kept at most once. */
    void addLifecycleCallbacks(LifecycleCallbacks<T> callbacks);

    void removeLifecycleCallbacks(LifecycleCallbacks<T> callbacks);

    /** The host as a context: the activity itself, or the fragment's context. */
    @NonNull
    Context asContext();

    /** True while the host is attached (a fragment added, an activity not destroyed). */
    boolean isAttached();

    /** True while the host is attached and not being torn down. */
    boolean isAlive();
}
