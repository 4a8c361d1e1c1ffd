package zg;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.activities.FloatingPermissionActivity;
import com.syvano.analytics.Analytics;

import hg.PendingActions;
import unnamed.DeviceUtils;
import unnamed.OverlayPermission;
import unnamed.PermissionPrefs;
import unnamed.UsageAccess;

/**
 * Takes a screen through the permission screens of the system settings and picks up where it
 * left off when the user comes back.
 */
public final class OverlayHelper {
    private final Activity activity;
    @Nullable
    private Runnable onOverlayGranted;

    public OverlayHelper(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks for "display over other apps": opens its settings screen (with the hint on top, or
     * MIUI's own screen) and remembers why. {@code onGranted} runs at once when the permission is
     * there already, else when the user comes back with it.
     *
     * @param event analytics event for the request, or null
     */
    public void requestOverlayPermission(@Nullable String event, @NonNull PendingActions.OverlayPending pending,
                                         @Nullable Runnable onGranted) {
        if (OverlayPermission.canDrawOverlays(activity)) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        if (event != null) {
            Analytics.event(activity, event).send();
        }
        PendingActions.setPending(pending);
        onOverlayGranted = onGranted;
        PermissionPrefs.setPermissionRequested(activity, true);
        if (DeviceUtils.isXiaomi(activity)) {
            FloatingPermissionActivity.startPermissionActivity(activity,
                    FloatingPermissionActivity.PermissionType.OVERLAY_XIAOMI, null);
        } else {
            OverlayPermission.openSettings(activity, null);
            FloatingPermissionActivity.launchPermissionScreen(activity,
                    FloatingPermissionActivity.PermissionType.OVERLAY);
        }
    }

    /**
     * Call first in onResume. When the user comes back from usage access with it granted and the
     * overlay permission still missing, the overlay step starts at once and true is returned: the
     * screen is left again, so the rest of onResume should be skipped. Coming back from the
     * overlay step with the permission runs its waiting action.
     */
    public boolean handleResume() {
        PendingActions.UsagePending usage = PendingActions.consumeUsagePending();
        PendingActions.OverlayPending overlay = PendingActions.consumeOverlayPending();
        if (usage != null && UsageAccess.isGranted(activity)) {
            Analytics.event(activity, "usage_access_grant").param("from", usage.name().toLowerCase()).send();
            if (!OverlayPermission.canDrawOverlays(activity)) {
                requestOverlayPermission(null, PendingActions.OverlayPending.FIRST_POPUP_OVERLAY_PENDING, null);
                return true;
            }
        }
        if (overlay != null) {
            Runnable action = onOverlayGranted;
            onOverlayGranted = null;
            if (OverlayPermission.canDrawOverlays(activity)) {
                Analytics.event(activity, "overlay_grant").param("from", overlay.name().toLowerCase()).send();
                if (action != null) {
                    action.run();
                }
            } else {
                // Not granted this time: ask again on the next request.
                Analytics.event(activity, "overlay_not_granted").param("from", overlay.name().toLowerCase()).send();
            }
        }
        return false;
    }
}
