package com.eldedex.applock.engine.lock.engine3.fingerprint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.FingerprintAuth;
import unnamed.FingerprintErrorCode;

/**
 * LockActivity's fingerprint authentication (see FingerprintAuth), owned by the screen's class.
 * A start is handed in as pending: it runs once the authentication running now is cancelled,
 * unless another start (or none) replaced it by then.
 */
public final class FingerprintController {
    private static final Object LOCK = new Object();
    @Nullable
    private static Runnable pendingStart;

    private FingerprintController() {
    }

    /** Cancels the running authentication, then runs {@code start}; null drops a start not run yet. */
    public static void setPendingStart(@Nullable Runnable start) {
        synchronized (LOCK) {
            pendingStart = start;
        }
        if (start != null) {
            FingerprintAuth.cancelThen(() -> {
                Runnable next;
                synchronized (LOCK) {
                    next = pendingStart;
                    pendingStart = null;
                }
                if (next != null) {
                    next.run();
                }
            });
        }
    }

    /** Starts listening for the screen. */
    public static void authenticate(@NonNull Context context, @NonNull FingerprintCallback callback) {
        FingerprintAuth.start(context, context.getClass(), new unnamed.FingerprintCallback() {
            @Override
            public void onAuthenticationError(FingerprintErrorCode errorCode, boolean fatal, CharSequence message,
                                              int errorId, int vendorCode) {
                callback.onFailure(errorCode, fatal, message, errorId, vendorCode);
            }

            @Override
            public void onAuthenticationSucceeded(int tryCount) {
                callback.onSuccess(tryCount);
            }
        });
    }

    /** Cancels the screen's authentication. */
    public static void cancel(@NonNull Context context) {
        FingerprintAuth.cancel(context, context.getClass());
    }

    /** Cancels the screen's authentication and drops its callback at once; {@code after} runs then. */
    public static void detach(@NonNull Context context, @Nullable Runnable after) {
        FingerprintAuth.stop(context, context.getClass(), after);
    }
}
