package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.eldedex.applock.engine.lock.engine3.LockEngine;
import com.syvano.analytics.Analytics;

/**
 * Starts and drops the overlay permission request of a lock screen (see {@link PermissionFlow}).
 */
public final class PermissionFlowActions {

    private PermissionFlowActions() {
    }

    /**
     * Opens the overlay settings. While they are open the lock service leaves the settings app
     * unlocked, and the lock screen's next resume is delayed so the new permission state is read.
     */
    public static void request(@NonNull Activity activity) {
        LockEngine.setSettingsFlowActive(true);
        LockEngine.setDelayedResume(true);
        Analytics.event(activity, "overlay_permission_requested").param("screen", "lock_screen").send();
        OverlayPermission.openSettings(activity, () -> {
            LockEngine.setSettingsFlowActive(false);
            LockEngine.setDelayedResume(false);
        });
    }

    /** The user turned the request down. */
    public static void dismiss(@NonNull Activity activity) {
        LockEngine.setSettingsFlowActive(false);
        LockEngine.setDelayedResume(false);
        Analytics.event(activity, "overlay_permission_dismissed").param("screen", "lock_screen").send();
    }
}
