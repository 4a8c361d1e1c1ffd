package unnamed;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * The state of the lock service's overlay window that other parts of the app ask about: whether
 * an overlay is in the window, whether it is being taken away as part of a transition (to an ad
 * screen, or to be laid out again), and whether a full-screen ad covers the lock.
 */
public final class SettingsManager {
    private static WeakReference<ViewGroup> overlay = new WeakReference<>(null);
    private static volatile boolean visible = false;
    private static volatile boolean transitioning = false;
    private static volatile boolean enabled = true;

    private SettingsManager() {
    }

    /** The overlay is about to be taken away as part of a transition; see {@link #isTransitioning}. */
    public static void prepareRemoval() {
        transitioning = true;
    }

    /** Whether the overlay is being taken away for a transition and comes back after it. */
    public static boolean isTransitioning() {
        return transitioning;
    }

    /** The overlay container was added to the window; a transition ends with it. */
    public static synchronized void onOverlayAdded(@Nullable ViewGroup container) {
        overlay = new WeakReference<>(container);
        transitioning = false;
    }

    /** The overlay container is leaving the window. */
    public static synchronized void onOverlayRemoved(@Nullable ViewGroup container) {
        ViewGroup current = overlay.get();
        if (current == null || current == container) {
            overlay = new WeakReference<>(null);
            visible = false;
        }
    }

    /** The overlay lock is on screen now (recorded as the last time a lock was shown). */
    public static void markShown() {
        AppSettings.onLockShown();
    }

    public static void setVisible(boolean shown) {
        visible = shown;
    }

    /** Whether an overlay lock is in the window and shown. */
    private static boolean isVisible() {
        return visible && overlay.get() != null;
    }

    /** Tells the lock screen listeners that the overlay lock came (back) to the front. */
    public static void refresh() {
        if (isVisible()) {
            LockEvents.notifyLockScreenShown();
        }
    }

    /**
     * Whether the overlay's own extras (its ads) may run: false while a full-screen ad screen of
     * the app is up.
     */
    public static void setEnabled(boolean overlayExtrasEnabled) {
        enabled = overlayExtrasEnabled;
    }

    /** Whether a full-screen ad screen of the app covers the lock. */
    public static boolean isInterstitialVisible() {
        return !enabled;
    }

    /**
     * Whether a fingerprint match must not unlock now: the overlay is covered by an ad screen or
     * is being taken away for a transition.
     */
    public static boolean isFingerprintBlocked() {
        return !enabled || transitioning;
    }

    /** The screen went off and the lock service dropped its overlay: no transition goes on. */
    public static void setScreenOffHandled(boolean handled) {
        if (handled) {
            transitioning = false;
            visible = false;
        }
    }
}
