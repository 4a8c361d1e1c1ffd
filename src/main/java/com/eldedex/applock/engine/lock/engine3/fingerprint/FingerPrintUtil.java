package com.eldedex.applock.engine.lock.engine3.fingerprint;

import android.content.Context;

import androidx.annotation.NonNull;

import unnamed.FingerprintAuth;

/** The device's fingerprint sensor (see FingerprintAuth). */
public final class FingerPrintUtil {
    private FingerPrintUtil() {
    }

    public static void init(@NonNull Context context) {
        FingerprintAuth.init(context);
    }

    public static boolean isHardwareDetected() {
        return FingerprintAuth.isSupported();
    }

    public static boolean hasEnrolledFingerprints() {
        return FingerprintAuth.hasFingerprints();
    }
}
