package unnamed;

import android.os.Build;

/**
 * Platform features the views rely on, decided once from the running API level.
 */
public final class FeatureFlags {
    /** RippleDrawable backgrounds (API 21). */
    public static final boolean supportsRipple = Build.VERSION.SDK_INT >= 21;
    /** Outline clipping, so buttons and cards can drop the paddings kept for pre-21 shadows. */
    public static final boolean clipFixEnabled = Build.VERSION.SDK_INT >= 21;
    /** Rounded cards as pills (half the height), which needs outline clipping. */
    public static final boolean pillShapeEnabled = Build.VERSION.SDK_INT >= 21;
    /** Fonts given as resources in the theme's fontFamily (API 26). */
    public static final boolean customFontEnabled = Build.VERSION.SDK_INT >= 26;

    private FeatureFlags() {
    }

    /** Dark status bar icons (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, API 23). */
    public static final boolean lightStatusBar = Build.VERSION.SDK_INT >= 23;

    /**
     * A lock screen paused with the screen off cancels its fingerprint reading and starts it again
     * when the user is back (API 23, where fingerprint reading came to the platform).
     */
    public static final boolean rearmFingerprintOnPause = Build.VERSION.SDK_INT >= 23;
    /** A finishing lock screen also removes its task, so no stale copy stays in recents (API 21). */
    public static final boolean removeTaskOnFinish = Build.VERSION.SDK_INT >= 21;

    /** Whether a service of this app of the given class is running. */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(android.content.Context context, Class<?> serviceClass) {
        android.app.ActivityManager manager =
                (android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (android.app.ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether ads may be requested now: the user sees ads and the device is online. */
    @SuppressWarnings("deprecation")
    public static boolean canLoadAds(android.content.Context context) {
        if (!AppSettings.shouldShowAds(context)) {
            return false;
        }
        android.net.ConnectivityManager manager =
                (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Whether the package is the system's package installer (it installs and uninstalls apps). */
    public static boolean isPackageInstaller(String packageName) {
        return "com.google.android.packageinstaller".equals(packageName)
                || "com.android.packageinstaller".equals(packageName);
    }

    /** "Display over other apps" is a permission the user grants in settings (API 23). */
    public static final boolean overlayPermissionSupported = Build.VERSION.SDK_INT >= 23;

    // ---- Fingerprint carrier activity (engine3.fingerprint.FingerprintActivity) ---------------
    /** The carrier relaunches itself at once rather than 300 ms after it was paused. */
    public static final boolean instantRelaunch = false;
    /** On resume the carrier asks the lock service to start fingerprint reading (67 ms later). */
    public static final boolean activateOnResume = true;
    /** From Android 10 the carrier relaunches itself only after the user touched it. */
    public static final boolean for10Plus = Build.VERSION.SDK_INT >= 29;
    /** The carrier takes a 5 x 5 px frame that closes it at the first touch. */
    public static final boolean useDummyFrame = true;
    /** The screen state is read from PowerManager.isInteractive (API 20). */
    public static final boolean interactiveCheckEnabled = Build.VERSION.SDK_INT >= 20;
    /** Back on a lock goes to the home screen, so the locked app is never revealed. */
    public static final boolean backLeavesToHome = true;
}
