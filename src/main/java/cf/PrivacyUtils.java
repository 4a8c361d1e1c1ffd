package cf;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import hg.PendingActions;
import unnamed.OverlayPermission;
import unnamed.PermissionPrefs;
import unnamed.UsageAccess;

/**
 * The permissions the app lock runs on.
 */
public final class PrivacyUtils {
    private PrivacyUtils() {
    }

    /** Whether both usage access and display over other apps are granted. */
    public static boolean hasLockPermissions(@NonNull Context context) {
        return UsageAccess.isGranted(context) && OverlayPermission.canDrawOverlays(context);
    }

    /**
     * Asks for usage access: remembers why ({@code pending}, for the screen that waits for the
     * answer) and opens the usage access settings.
     */
    public static void setPendingAction(@NonNull Activity activity, @NonNull PendingActions.UsagePending pending) {
        PendingActions.setPending(pending);
        PermissionPrefs.setPermissionRequested(activity, true);
        UsageAccess.openSettings(activity, null);
    }
}
