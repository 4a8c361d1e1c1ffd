package com.syvano.core.debugpanel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The hidden way into the debug panel: seven quick taps on a view (the logo of the about dialog)
 * open the screen that handles {@link #ACTION_DEBUG_PANEL} in this app, if the build declares one.
 */
public final class DebugPanelConfig {
    /** The action of the debug panel screen. */
    public static final String ACTION_DEBUG_PANEL = "com.syvano.core.debugpanel.OPEN";
    private static final int TAPS = 7;
    /** Taps further apart than this start the count again. */
    private static final long MAX_GAP_MS = 600L;

    private DebugPanelConfig() {
    }

    public static void attach(@NonNull Activity activity, @Nullable View view) {
        if (view == null) {
            return;
        }
        final int[] count = {0};
        final long[] last = {0L};
        view.setOnClickListener(v -> {
            long now = SystemClock.uptimeMillis();
            count[0] = now - last[0] <= MAX_GAP_MS ? count[0] + 1 : 1;
            last[0] = now;
            if (count[0] >= TAPS) {
                count[0] = 0;
                try {
                    activity.startActivity(new Intent(ACTION_DEBUG_PANEL).setPackage(activity.getPackageName()));
                } catch (ActivityNotFoundException ignored) {
                    // This build has no debug panel.
                }
            }
        });
    }
}
