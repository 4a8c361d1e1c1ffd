package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Remembers that the app sent the user to a permission settings screen, so the return from it
 * is not taken for leaving the app.
 */
public final class PermissionPrefs {
    private static final String KEY_PERMISSION_REQUESTED = "permission_requested";

    private PermissionPrefs() {
    }

    public static void setPermissionRequested(@NonNull Context context, boolean requested) {
        if (!AppPrefs.isInitialized()) {
            AppPrefs.initialize(context);
        }
        AppPrefs.putBoolean(KEY_PERMISSION_REQUESTED, requested);
    }
}
