package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.eldedex.applock.R;

/**
 * The one fingerprint authentication of the process, shared by the lock activity and the lock
 * service's overlay. Each start names its owner class; a new start replaces the running one, and
 * cancel/stop act only on the owner's own authentication. Authentication and its callbacks run on
 * the thread "AppLocker-screen-tracker".
 */
@SuppressWarnings("deprecation")
public final class FingerprintAuth {
    private static final String THREAD_NAME = "AppLocker-screen-tracker";
    private static final Object LOCK = new Object();

    private static volatile Context appContext;
    private static Handler handler;
    @Nullable
    private static Session session;

    private FingerprintAuth() {
    }

    /** One authentication: its owner, callback and cancellation. */
    private static final class Session extends FingerprintManagerCompat.AuthenticationCallback {
        final Class<?> owner;
        final CancellationSignal signal = new CancellationSignal();
        @Nullable
        volatile FingerprintCallback callback;
        volatile boolean ended;
        int failedCount;

        Session(Class<?> owner, FingerprintCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }

        void end() {
            ended = true;
            synchronized (LOCK) {
                if (session == this) {
                    session = null;
                }
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (ended) {
                return;
            }
            end();
            FingerprintErrorCode code = FingerprintErrorCode.fromErrorId(errMsgId);
            // A cancel asked for here is no news to the owner.
            if (code == FingerprintErrorCode.CANCELED && signal.isCanceled()) {
                return;
            }
            FingerprintCallback target = callback;
            if (target != null) {
                target.onAuthenticationError(code, true, errString, errMsgId, vendorCode(errMsgId));
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            FingerprintCallback target = callback;
            if (!ended && target != null) {
                target.onAuthenticationError(FingerprintErrorCode.HELP, false, helpString, helpMsgId,
                        vendorCode(helpMsgId));
            }
        }

        @Override
        public void onAuthenticationFailed() {
            failedCount++;
            FingerprintCallback target = callback;
            if (!ended && target != null) {
                target.onAuthenticationError(FingerprintErrorCode.AUTHENTICATION_FAILED, false,
                        appContext.getString(R.string.fingerprint_not_recognized), 0, 0);
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (ended) {
                return;
            }
            end();
            FingerprintCallback target = callback;
            if (target != null) {
                target.onAuthenticationSucceeded(failedCount + 1);
            }
        }
    }

    // Vendor errors and hints are numbered from 1000 by the platform.
    private static int vendorCode(int id) {
        return id >= 1000 ? id - 1000 : 0;
    }

    /** Keeps the application context; every other call needs it first. */
    public static void init(@NonNull Context context) {
        if (appContext == null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    private static FingerprintManagerCompat manager() {
        if (appContext == null) {
            throw new IllegalStateException("FingerprintAuth.init was not called");
        }
        return FingerprintManagerCompat.from(appContext);
    }

    /** Whether the device has a usable fingerprint sensor. */
    public static boolean isSupported() {
        try {
            return manager().isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Whether at least one fingerprint is enrolled. */
    public static boolean hasFingerprints() {
        try {
            return manager().hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Whether the platform reads fingerprints only for an app in the foreground (Android 10 and
     * later), so a service needs an activity of its own in front while it listens.
     */
    public static boolean requiresForeground() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /** Whether an authentication is listening now. */
    public static boolean isListening() {
        synchronized (LOCK) {
            return session != null && !session.ended;
        }
    }

    private static Handler handler() {
        synchronized (LOCK) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread(THREAD_NAME);
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            return handler;
        }
    }

    /**
     * Starts listening for {@code owner}, replacing any running authentication. A device that
     * cannot authenticate reports a fatal error instead.
     */
    public static void start(@NonNull Context context, @NonNull Class<?> owner, @NonNull FingerprintCallback callback) {
        init(context);
        handler().post(() -> {
            Session previous;
            Session next = new Session(owner, callback);
            synchronized (LOCK) {
                previous = session;
                session = next;
            }
            if (previous != null) {
                previous.callback = null;
                previous.end();
                previous.signal.cancel();
            }
            if (!isSupported()) {
                next.onAuthenticationError(1, appContext.getString(R.string.fingerprint_not_available));
                return;
            }
            if (!hasFingerprints()) {
                next.onAuthenticationError(11, appContext.getString(R.string.no_fingerprints_detected));
                return;
            }
            try {
                manager().authenticate(null, 0, next.signal, next, handler());
            } catch (RuntimeException e) {
                CrashLogger.recordException(e);
                next.onAuthenticationError(1, appContext.getString(R.string.fingerprint_not_available));
            }
        });
    }

    /** Cancels the authentication of {@code owner}, if it is the running one. */
    public static void cancel(@NonNull Context context, @NonNull Class<?> owner) {
        cancel(context, owner, null);
    }

    /**
     * Cancels the authentication of {@code owner}, if it is the running one, then runs
     * {@code after} (if any) on the fingerprint thread.
     */
    public static void cancel(@NonNull Context context, @NonNull Class<?> owner, @Nullable Runnable after) {
        init(context);
        handler().post(() -> {
            Session current;
            synchronized (LOCK) {
                current = session;
            }
            if (current != null && current.owner == owner) {
                current.end();
                current.signal.cancel();
            }
            if (after != null) {
                after.run();
            }
        });
    }

    /**
     * Like {@link #cancel}, and also drops the owner's callback at once, so nothing reaches an
     * owner that is going away.
     */
    public static void stop(@NonNull Context context, @NonNull Class<?> owner, @Nullable Runnable after) {
        synchronized (LOCK) {
            if (session != null && session.owner == owner) {
                session.callback = null;
            }
        }
        cancel(context, owner, after);
    }

    /**
     * Cancels whatever authentication runs, then runs {@code after} (if any) on the fingerprint
     * thread.
     */
    public static void cancelThen(@Nullable Runnable after) {
        handler().post(() -> {
            Session current;
            synchronized (LOCK) {
                current = session;
            }
            if (current != null) {
                current.end();
                current.signal.cancel();
            }
            if (after != null) {
                after.run();
            }
        });
    }
}
