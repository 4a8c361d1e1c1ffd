package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.eldedex.applock.engine.lock.engine3.LockEngine;
import com.syvano.analytics.Analytics;

/**
 * What follows the overlay permission request: the settings flow ends and the outcome is
 * reported.
 */
public final class PermissionResultHandler implements PermissionCallback {
    private final Context context;

    /** A handler for one request made on behalf of {@code context} (the lock service). */
    public PermissionResultHandler(@NonNull Context context) {
        this.context = context;
    }

    public void onResult(boolean granted) {
        handle(context, granted);
    }

    /** The request was dropped without an answer: the settings flow ends. */
    public void onDismissed() {
        LockEngine.setSettingsFlowActive(false);
    }

    public static void handle(@NonNull Context context, boolean granted) {
        LockEngine.setSettingsFlowActive(false);
        Analytics.event(context, "overlay_permission_result").param("granted", granted).send();
    }
}
