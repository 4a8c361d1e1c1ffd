package com.syvano.core;

import androidx.annotation.NonNull;

import unnamed.ScreenNames;

/**
 * Shared bodies of the base fragments' small helpers.
 */
public final class FragmentHelper {
    private FragmentHelper() {
    }

    /** Runs the runnable now if the host is alive (attached, view not destroyed), else drops it. */
    public static void executeIfAlive(@NonNull LifecycleHost<?> host, @NonNull Runnable runnable) {
        if (host.isAlive()) runnable.run();
    }

    /** The default analytics screen name, made from the host's class name. */
    @NonNull
    public static String getScreenName(@NonNull LifecycleHost<?> host) {
        return ScreenNames.nameOf(host);
    }
}
