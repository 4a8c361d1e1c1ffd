package cf;

import android.content.Context;

import androidx.annotation.NonNull;

import unnamed.OverlayPermission;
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
}
