package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * "Display over other apps" (SYSTEM_ALERT_WINDOW), which the lock screen overlay needs.
 */
public final class OverlayPermission {
    private OverlayPermission() {
    }

    /** Whether the app may draw over other apps. */
    public static boolean canDrawOverlays(@NonNull Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens this app's "display over other apps" settings. When no settings screen can be
     * opened, {@code onUnavailable} runs (if given).
     */
    public static void openSettings(@NonNull Context context, @Nullable Runnable onUnavailable) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (onUnavailable != null) {
                onUnavailable.run();
            }
        }
    }
}
