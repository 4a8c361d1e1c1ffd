/*
 * Shows a non-cancelable dialog about a usage-stats or overlay permission redirect inside an
 * otherwise empty activity, and sends analytics events when the dialog appears and when its
 * positive button is tapped. launch() starts the activity after a per-kind delay, but only while
 * the static activeCount is zero. The kind travels in the intent as its ordinal. Dismissing the
 * dialog finishes the activity.
 */
package com.eldedex.applock.utils.floatingpermission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.valsalor.analyticsmodule.AnalyticsActivity;
import com.valsalor.analyticsmodule.AnalyticsTracker;
import com.valsalor.analyticsmodule.StringDecoder;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;

public class FloatingPermissionActivity extends AnalyticsActivity {
    /**
     * Counts instances treated as open: onCreate adds one, and finish, finishAffinity and
     * onDestroy each subtract one, never going below zero.
     */
    private static int activeCount;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, because starting an activity
     * from such a context requires it.
     */
    private static Intent buildIntent(Context context, PermissionKind permissionKind) {
        return new Intent(context, FloatingPermissionActivity.class)
                .putExtra("extra", permissionKind.ordinal())
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void finishFromUsageStatsDialog(DialogInterface dialogInterface) {
        finish();
    }

    private void finishFromOverlayDialog(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * Does nothing while activeCount is non-zero. Otherwise the start is handed to
     * StringDecoder.runDelayed with the kind's delay value, 600 for USAGE_STATS and 0 for OVERLAY.
     */
    public static void launch(final Context context, final PermissionKind permissionKind) {
        if(activeCount == 0) {
            StringDecoder.runDelayed(
                    permissionKind.delayMillis,
                    new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(buildIntent(context, permissionKind));
                        }
                    });
        }
    }

    @Override
    public void finish() {
        activeCount = Math.max(0, activeCount - 1);
        super.finish();
        // The 0, 0 transition removes the closing animation, matching the NO_ANIMATION flag used
        // when opening.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finishAffinity() {
        activeCount = Math.max(0, activeCount - 1);
        super.finishAffinity();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activeCount++;
        super.onCreate(savedInstanceState);
        // An empty FrameLayout leaves the dialog as the only visible UI.
        setContentView(new FrameLayout(this));

        // A missing extra defaults to ordinal 0, which is USAGE_STATS.
        PermissionKind kind = PermissionKind.fromOrdinal(getIntent().getIntExtra("extra", 0));
        switch(kind) {
            case USAGE_STATS:
                // Both branches build the same dialog and differ only in event names. The dismiss
                // listener finishes the activity, so closing the dialog closes the screen.
                AlertDialogBuilder.create(this).setTitle(2131886801)
                        .setPositiveButton(2131886511, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AnalyticsTracker.createEvent(getApplicationContext(), "Usage_stats_redirect_GotIt_click").send();
                            }
                        }).setContentLayout(2131558507)
                        .setOnDismissListener(dialogInterface -> finishFromUsageStatsDialog(dialogInterface)).setCancelable(false).show();
                AnalyticsTracker.createEvent(this, "Usage_stats_redirect_popup_show").send();
                break;
            case OVERLAY:
                AlertDialogBuilder.create(this).setTitle(2131886801)
                        .setPositiveButton(2131886511, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AnalyticsTracker.createEvent(getApplicationContext(), "Overlay_redirect_GotIt_click").send();
                            }
                        }).setContentLayout(2131558507)
                        .setOnDismissListener(dialogInterface -> finishFromOverlayDialog(dialogInterface)).setCancelable(false).show();
                AnalyticsTracker.createEvent(this, "Overlay_redirect_popup_show").send();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        activeCount = Math.max(0, activeCount - 1);
        super.onDestroy();
    }

    public enum PermissionKind {
        USAGE_STATS(600), OVERLAY(0);

        private final int delayMillis;

        PermissionKind(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        /**
         * Searches values() in order: 1 returns OVERLAY, while 2 or -1 throw
         * IllegalArgumentException.
         */
        public static PermissionKind fromOrdinal(int ordinal) {
            for(PermissionKind kind : values()) {
                if(kind.ordinal() == ordinal) return kind;
            }

            throw new IllegalArgumentException("Passed argument was " + ordinal + ", max allowed: " + PermissionKind.values().length);
        }
    }
}
