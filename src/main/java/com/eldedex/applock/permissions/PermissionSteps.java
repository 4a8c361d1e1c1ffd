package com.eldedex.applock.permissions;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.eldedex.applock.R;
import com.eldedex.applock.utils.MainThreadRunner;
import com.eldedex.applock.utils.PermissionChecker;
import com.syvano.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import hg.PendingActions;
import unnamed.OverlayPermission;
import unnamed.UsageAccess;
import zg.OverlayHelper;

/**
 * Takes the user through the lock permissions one step at a time in the permission popup: usage
 * access, then display over other apps. A step is passed when its permission is granted; the
 * popup closes after the last one.
 */
public final class PermissionSteps implements PermissionHandler, MainThreadRunner.Listener {
    private final Context appContext;
    private final PermissionPopupFragment popup = new PermissionPopupFragment();
    /** The steps' permission checks, in step order. */
    private final List<PermissionChecker<Boolean>> checks = new ArrayList<>();

    private PermissionSteps(@NonNull FragmentActivity activity) {
        appContext = activity.getApplicationContext();
        Map<Integer, Runnable> steps = new LinkedHashMap<>();
        Map<Runnable, PermissionChecker<Boolean>> checkers = new HashMap<>();
        Runnable usage = () -> UsageAccess.request(activity, PendingActions.UsagePending.HOME_USAGE_STATS_PENDING);
        Runnable overlay = () -> new OverlayHelper(activity)
                .requestOverlayPermission(null, PendingActions.OverlayPending.HOME_OVERLAY_PENDING, null);
        addStep(steps, checkers, R.string.usage_stats_permission_title, usage, () -> UsageAccess.isGranted(appContext));
        addStep(steps, checkers, R.string.overlay_permission_title_30, overlay, () -> OverlayPermission.canDrawOverlays(appContext));
        popup.setPermissions(this, steps, checkers)
                .setEventPrefix("Permissions")
                .setOnDismissListener(dialog -> MainThreadRunner.unregister(this));
    }

    private void addStep(Map<Integer, Runnable> steps, Map<Runnable, PermissionChecker<Boolean>> checkers, int text,
                         Runnable request, PermissionChecker<Boolean> check) {
        steps.put(text, request);
        checkers.put(request, check);
        checks.add(check);
    }

    /** Shows the steps over the activity, from the first permission still missing. */
    public static void show(@NonNull FragmentActivity activity) {
        PermissionSteps steps = new PermissionSteps(activity);
        steps.popup.show(activity.getSupportFragmentManager(), "permission_steps");
        MainThreadRunner.register(steps);
        activity.getWindow().getDecorView().post(steps::onPermissionChanged);
    }

    @Override
    public void onPermitted(@NonNull Runnable permission) {
        Analytics.event(appContext, "permission_step_permit").param("step", popup.getIndex() + 1).send();
    }

    /** Moves past every step whose permission is there now; closes the popup after the last. */
    @Override
    public void onPermissionChanged() {
        if (!popup.isAdded()) {
            return;
        }
        int index = popup.getIndex();
        while (index < checks.size() && Boolean.TRUE.equals(checks.get(index).call())) {
            if (!popup.switchToNextPermission()) {
                popup.dismissAllowingStateLoss();
                return;
            }
            if (popup.getIndex() == index) {
                // The popup lost its steps (it closes itself).
                return;
            }
            index = popup.getIndex();
        }
    }
}
