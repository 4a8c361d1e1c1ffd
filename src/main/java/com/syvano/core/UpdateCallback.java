package com.syvano.core;

/**
 * Told on the main thread whether an app update is available once {@link BGNUpdateTracker} has
 * checked.
 */
public interface UpdateCallback {
    void onResult(boolean updateAvailable);
}
