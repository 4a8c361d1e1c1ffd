package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import cf.LicenseChecker;

/**
 * Platform features the views rely on, decided once from the running API level.
 */
public final class FeatureFlags {
    /** RippleDrawable backgrounds (API 21). */
    public static final boolean supportsRipple = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /** Outline clipping, so buttons and cards can drop the paddings kept for pre-21 shadows. */
    public static final boolean clipFixEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /** Rounded cards as pills (half the height), which needs outline clipping. */
    public static final boolean pillShapeEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /** Fonts given as resources in the theme's fontFamily (API 26). */
    public static final boolean customFontEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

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
    public static final boolean removeTaskOnFinish = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** Whether a service of this app of the given class is running. */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether ads may be requested now: the user sees ads and the device is online. */
    @SuppressWarnings("deprecation")
    public static boolean canLoadAds(Context context) {
        if (!AppSettings.shouldShowAds(context)) {
            return false;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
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

    // ---- Lock service and its starter -------------------------------------------------

    /** Whether the licence library confirmed the licence of this install (its last answer). */
    public static boolean isLicenseApproved() {
        return LicenseChecker.getInstance().isLicensed();
    }

    /** When the foreground query finds the home screen, it looks again a few times (home may be passing). */
    public static final boolean canWaitForForeground = true;

    /** Notifications go through channels the app creates (Android 8). */
    public static final boolean notificationChannels = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /** The overlay permission screen is watched: while the permission is missing, settings stay unlocked. */
    public static final boolean overlaySettingsTracking = Build.VERSION.SDK_INT >= 23;

    /** The usage access permission (needed to see the app in front) is watched. */
    public static final boolean usageAccessChecks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** Before Android 8 the service notification sets its priority itself (later its channel does). */
    public static final boolean lowPriorityServiceNotification = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

    /**
     * Debug switch of the watchdog scheduling: when set, scheduling cancels the app's work instead
     * of scheduling the watchdog. Off.
     */
    public static final boolean cancelWorkOnly = false;

    /**
     * Android 8 to 11 refuse background startService but allow startForegroundService, so the
     * starter uses it directly; later versions refuse that too, and the starter binds first.
     */
    public static final boolean requiresForegroundService = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.S;

    /** Before Android 10 a background service may open the lock activity without further permission. */
    public static final boolean canAutostart = Build.VERSION.SDK_INT < 29;

    /** Android 8 and later restrict starting services from the background. */
    public static final boolean isModernOs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /** The lock service can see the app in front (usage stats from Android 5, running tasks before). */
    public static final boolean lockServiceSupported = Build.VERSION.SDK_INT >= 14;

    /**
     * Whether the app may start a foreground service from the background (Android 12): it may
     * draw over other apps, or battery optimisation is off for it.
     */
    public static boolean hasBackgroundPermission(Context context) {
        if (OverlayPermission.canDrawOverlays(context)) {
            return true;
        }
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return Build.VERSION.SDK_INT >= 23 && power != null && power.isIgnoringBatteryOptimizations(context.getPackageName());
    }


    /**
     * From Android 10 an app may start screens only while it has a window on screen, so the
     * after-lock screen of the overlay lock opens while the overlay is still up, just after it was
     * added, rather than after the unlock removed it.
     */
    public static final boolean afterLockOverOverlay = Build.VERSION.SDK_INT >= 29;

    /** Whether a progress bar's indeterminate tint can be set (IntruderListActivity). */
    public static final boolean PROGRESS_TINT_ENABLED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Opens the app with this package when it is installed, else its page in the app store (the
     * store app, or the store's web page when no store app is there).
     */
    public static void launchApp(String packageName, Activity activity) {
        if (activity == null) {
            return;
        }
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
                // No store and no browser: nothing can show the app.
            }
        }
    }
}
