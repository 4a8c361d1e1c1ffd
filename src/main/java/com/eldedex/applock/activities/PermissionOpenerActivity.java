/*
 * A touch-through trampoline activity that opens a system permission settings screen chosen by its
 * intent action. Callers build it with overlayActionIntent or usageStatsActionIntent. On every
 * resume it reads the current action, marks the permission as requested and opens the matching
 * settings page, then finishes at once. onNewIntent stores the delivered intent, so a reused
 * instance acts on the newest action.
 */
package com.eldedex.applock.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.syvano.core.BGNBaseActivity;
import com.eldedex.applock.engine.lock.engine3.LockService;

import unnamed.FeatureFlags;
import unnamed.StringHelper;
import unnamed.OverlayPermission;
import unnamed.PermissionPrefs;
import unnamed.UsageAccess;
import unnamed.DeviceUtils;
import unnamed.LocaleHelper;

public class PermissionOpenerActivity extends BGNBaseActivity {

    /**
     * CLEAR_TOP with NEW_TASK lets a non-Activity context start it and reuses a running instance,
     * which then goes through onNewIntent.
     */
    public static Intent overlayActionIntent(final Context context) {
        return new Intent(context, PermissionOpenerActivity.class)
                    .setAction("com.eldedex.applock.OVERLAY_ACTION")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent usageStatsActionIntent(final Context context) {
        return new Intent(context, PermissionOpenerActivity.class)
                    .setAction("com.eldedex.applock.USAGE_STATS_ACTION")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(@Nullable final Bundle save) {
        if (getWindow() != null) {
            // Added before super.onCreate so the window never takes touches during its brief life.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        super.onCreate(save);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the first intent, and a reused instance
        // would repeat the old action.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        checkRequiredAction();

        handleAction();

        // It finishes on every resume, whether or not an action was handled.
        finish();
    }

    private void checkRequiredAction() {
        final String requestedAction = getRequestedAction();

        if (!"com.eldedex.applock.OVERLAY_ACTION".equals(requestedAction)
            && !"com.eldedex.applock.USAGE_STATS_ACTION".equals(requestedAction)) {
            StringHelper.concat("Required action not found. Current action: ", requestedAction);
        }
    }

    private String getRequestedAction() {
        // A missing intent or action becomes "", which matches no action and falls into the
        // invalid-action log.
        return getIntent() == null || getIntent().getAction() == null ? "" : getIntent().getAction();
    }

    private void handleAction() {
        final String requestedAction = getRequestedAction();

        // The split-screen action is handled the same way as the overlay action.
        if ("com.eldedex.applock.OVERLAY_ACTION".equals(requestedAction)
            || "com.eldedex.applock.OVERLAY_SPLIT_SCREEN_ACTION".equals(requestedAction)) {
            // When the flag is false, the action is only logged, together with the SDK level.
            if (FeatureFlags.overlayPermissionSupported) {
                LockService.permissionNotificationShown = true;
                PermissionPrefs.setPermissionRequested(this, true);

                // Depending on the device check, the overlay request goes through
                // FloatingPermissionActivity or straight to OverlayPermission.openSettings.
                if (DeviceUtils.isXiaomi(this)) {
                    FloatingPermissionActivity.startPermissionActivity(this, FloatingPermissionActivity.PermissionType.OVERLAY_XIAOMI, null);
                } else {
                    OverlayPermission.openSettings(getApplicationContext(), null);
                }
            } else {
                Log.e("AL-PermissionOpener", "Received invalid action for API " + Build.VERSION.SDK_INT + ": " + getRequestedAction());
            }
        } else if ("com.eldedex.applock.USAGE_STATS_ACTION".equals(requestedAction)) {
            PermissionPrefs.setPermissionRequested(this, true);
            UsageAccess.openSettings(getApplicationContext(), null);
            // The usage-access settings page is opened first, then the floating permission screen
            // is launched.
            FloatingPermissionActivity.launchPermissionScreen(getApplicationContext(), FloatingPermissionActivity.PermissionType.USAGE_STATS);
            LockService.permissionNotificationShown = true;
        } else {
            Log.e("AL-PermissionOpener", "Received invalid action: " + getRequestedAction());
        }
    }
}
