package unnamed;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.activities.FloatingPermissionActivity;

import cf.PrivacyUtils;
import hg.PendingActions;

/**
 * Usage access (PACKAGE_USAGE_STATS), which the lock service needs to see the app in front.
 */
public final class UsageAccess {
    private UsageAccess() {
    }

    /** Whether the user granted this app usage access in the system settings. */
    @SuppressWarnings("deprecation")
    public static boolean isGranted(@NonNull Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = Build.VERSION.SDK_INT >= 29
                ? appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                : appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the usage access settings, on this app's own page where the system has one. When no
     * settings screen can be opened, {@code onUnavailable} runs (if given).
     */
    public static void openSettings(@NonNull Context context, @Nullable Runnable onUnavailable) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                .setData(Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException withPackage) {
            try {
                // Older systems only have the list of all apps.
                context.startActivity(intent.setData(null));
            } catch (ActivityNotFoundException e) {
                if (onUnavailable != null) {
                    onUnavailable.run();
                }
            }
        }
    }

    /**
     * Asks for usage access: remembers why ({@code pending}, for the screen that waits for the
     * answer), opens the settings and shows the hint of what to switch on over them.
     */
    public static void request(@NonNull Activity activity, @NonNull PendingActions.UsagePending pending) {
        PrivacyUtils.setPendingAction(activity, pending);
        FloatingPermissionActivity.launchPermissionScreen(activity, FloatingPermissionActivity.PermissionType.USAGE_STATS);
    }
}
