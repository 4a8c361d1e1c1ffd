package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What happens on the lock screens, for the screens themselves and for anything else that follows
 * unlock attempts. Wrong attempts are counted from the moment a lock screen opens until it closes;
 * when the intruder selfie is on, the count reaching the chosen attempt
 * ({@link IntruderSelfieSettings#getWrongAttempts()}) asks the listeners for an intruder photo.
 */
public final class LockEvents {
    /** The wrong attempt that triggers the intruder photo until the user chooses another. */
    public static final int INTRUDER_CAPTURE_ATTEMPT = 2;

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static int wrongAttempts = 0;

    private LockEvents() {
    }

    /** Callbacks of a lock screen; only the intruder request has no default. */
    public interface Listener {
        /** Take a photo of whoever is trying to unlock. */
        void onIntruderCaptureRequested();

        /** Stop listening for fingerprints (another screen takes over). */
        default void onFingerprintCancelRequested() {
        }

        /** The lock screen came to the front. */
        default void onLockScreenShown() {
        }

        /** A wrong attempt was made or the lock closed; see {@link #getWrongAttempts()}. */
        default void onLockStateChanged() {
        }

        /** The lock screen's banner ad was loaded. */
        default void onAdLoaded() {
        }

        /** The locked app's icon and name gave their place to the banner ad. */
        default void onAppInfoHidden() {
        }

        /** A lock closed, unlocked or not, after {@code failedAttempts} wrong attempts. */
        default void onLockClosed(@NonNull String packageName, int failedAttempts, boolean unlocked) {
        }
    }

    public static void addListener(@NonNull Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }

    /** Wrong attempts since the current lock screen opened. */
    public static synchronized int getWrongAttempts() {
        return wrongAttempts;
    }

    public static void notifyWrongAttempt(@NonNull Context context, @NonNull UnlockMethod method) {
        int attempts;
        synchronized (LockEvents.class) {
            attempts = ++wrongAttempts;
        }
        CrashLogger.log("Wrong " + method.getAnalyticsName() + " attempt " + attempts);
        boolean capture = attempts == IntruderSelfieSettings.getWrongAttempts() && AppSettings.isIntruderSelfieEnabled();
        for (Listener listener : listeners) {
            listener.onLockStateChanged();
            if (capture) {
                listener.onIntruderCaptureRequested();
            }
        }
    }

    public static void notifyLockClosed(@NonNull Context context, @NonNull String packageName, boolean unlocked) {
        int attempts;
        synchronized (LockEvents.class) {
            attempts = wrongAttempts;
            wrongAttempts = 0;
        }
        AppSettings.recordLockAttempt(packageName, attempts, unlocked);
        for (Listener listener : listeners) {
            listener.onLockClosed(packageName, attempts, unlocked);
            listener.onLockStateChanged();
        }
    }

    public static void notifyLockScreenShown() {
        for (Listener listener : listeners) {
            listener.onLockScreenShown();
        }
    }

    /** Asks every lock screen to stop listening for fingerprints. */
    public static void requestFingerprintCancel() {
        for (Listener listener : listeners) {
            listener.onFingerprintCancelRequested();
        }
    }
}
