package com.syvano.core;

import androidx.annotation.NonNull;

import unnamed.AppPrefs;

/**
 * Switches for experiments on parts of a screen, off unless turned on under "experiment.NAME" in
 * the preferences (where the app's configuration stores them).
 */
public final class ExperimentFlags {
    private static final String PREFIX = "experiment.";

    private final String name;

    private ExperimentFlags(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public static ExperimentFlags get(@NonNull String name) {
        return new ExperimentFlags(name);
    }

    public boolean isEnabled() {
        return AppPrefs.isInitialized() && AppPrefs.getBoolean(PREFIX + name, false);
    }
}
