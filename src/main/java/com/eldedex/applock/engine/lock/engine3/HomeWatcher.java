package com.eldedex.applock.engine.lock.engine3;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps LockActivity in step with the way locks are shown (a LockEngine): when the lock no longer
 * fits, the listener is told to close it.
 */
public final class HomeWatcher {
    /** Told when the lock screen should close; {@code keyboard} is set for a PIN lock. */
    public interface Listener extends LockEngine.LockEngineListener {
        void onHomePressed(boolean keyboard);

        @Override
        default void onLockEngineFinish(boolean isPasscodeLock) {
            onHomePressed(isPasscodeLock);
        }
    }

    private final LockEngine engine;

    /**
     * @param activityHost    whether the host is an activity (else the service's overlay)
     * @param canDrawOverlays the overlay permission state the lock screen was made for
     */
    public HomeWatcher(boolean activityHost, boolean canDrawOverlays, @NonNull Listener listener) {
        engine = new LockEngine(activityHost, canDrawOverlays, listener, null);
    }

    /** Whether the next resume is handled one second late (after a settings visit). */
    public static boolean isSuppressed() {
        return LockEngine.isDelayedResume();
    }

    public static void setSuppressed(boolean suppressed) {
        LockEngine.setDelayedResume(suppressed);
    }

    /** The lock layout is in place. */
    public void attach(@Nullable View content) {
        engine.attach(content);
    }

    /** The lock screen came to the front. */
    public void start(@NonNull Activity activity) {
        engine.onActivityResumed(activity);
    }
}
