package com.eldedex.applock.utils;

import androidx.annotation.Nullable;

import unnamed.FeatureFlags;

/**
 * Which picture stands for an app in the lists of lock attempts.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * Whether the package is the system's own screen the app locks (the package installer, locked
     * against uninstalling), shown with the settings icon rather than its own.
     */
    public static boolean isSystemPackage(@Nullable String packageName) {
        return FeatureFlags.isPackageInstaller(packageName);
    }
}
