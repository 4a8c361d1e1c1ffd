package com.eldedex.applock.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import unnamed.FeatureFlags;

/** The platform features LockActivity relies on (see FeatureFlags). */
public final class BuildFlags {
    /** A finishing lock screen also removes its task. */
    public static final boolean removeTaskOnFinish = FeatureFlags.removeTaskOnFinish;
    /** A lock screen paused with the screen off stops reading fingerprints until the user is back. */
    public static final boolean watchScreenForFingerprint = FeatureFlags.rearmFingerprintOnPause;

    private BuildFlags() {
    }

    public static boolean isServiceRunning(@NonNull Context context, @NonNull Class<?> serviceClass) {
        return FeatureFlags.isServiceRunning(context, serviceClass);
    }

    public static boolean canLoadAds(@NonNull Context context) {
        return FeatureFlags.canLoadAds(context);
    }
}
