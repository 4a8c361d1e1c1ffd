package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

/**
 * Device and system version quirks.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Whether the device is made by Xiaomi (MIUI), which has its own overlay permission screen. */
    public static boolean isXiaomi(@NonNull Context context) {
        return isXiaomi();
    }

    private static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Whether the app started after the lock must replace its old task: MIUI brings back the
     * task's last activity instead of the launch intent otherwise.
     */
    public static boolean shouldClearTask() {
        return isXiaomi();
    }

    /**
     * Whether the after-lock screen can't be opened: from Android 10 a background service may
     * only start activities while the app may draw over other apps.
     */
    public static boolean isAfterLockDisabled(@NonNull Context context) {
        return Build.VERSION.SDK_INT >= 29 && !OverlayPermission.canDrawOverlays(context);
    }

    /**
     * Whether the after-lock screen follows the unlock of {@code packageName}: not for this app
     * itself, the system package installer or an unknown package.
     */
    public static boolean shouldOpenAfterLock(String packageName, String className) {
        return packageName != null && !packageName.isEmpty() && !"none".equals(packageName)
                && !"com.eldedex.applock".equals(packageName)
                && !FeatureFlags.isPackageInstaller(packageName);
    }

    /** MIUI's own app-op for showing windows while in the background. */
    private static final int MIUI_OP_BACKGROUND_START_ACTIVITY = 10021;

    /**
     * Whether MIUI still has to allow the app to show its lock screen while in the background
     * (MIUI's extra permission beside "display over other apps"). Always false on other devices;
     * true when MIUI's state can't be read.
     */
    public static boolean isXiaomiOverlayNeeded(@NonNull Context context) {
        if (!isXiaomi()) {
            return false;
        }
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (ops == null) {
            return true;
        }
        try {
            Method check = AppOpsManager.class.getMethod("checkOpNoThrow",
                    int.class, int.class, String.class);
            Object mode = check.invoke(ops, MIUI_OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.getPackageName());
            return !(mode instanceof Integer) || (Integer) mode != AppOpsManager.MODE_ALLOWED;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return true;
        }
    }

    /** Whether the device is a tablet: its smallest screen side is at least 600 dp. */
    public static boolean isTablet(@NonNull Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
