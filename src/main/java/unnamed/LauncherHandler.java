package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Handles the launcher's MAIN intent. When the launcher (or the installer's "open") starts the
 * entry activity on top of a task the app already has, the new instance finishes so the user
 * lands on the existing task instead of a second copy of the start screen.
 */
public final class LauncherHandler {
    private LauncherHandler() {
    }

    public static void handleLauncherIntent(@NonNull Activity activity, @NonNull Intent intent) {
        boolean fromLauncher = Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
        if (fromLauncher && !activity.isTaskRoot() && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
