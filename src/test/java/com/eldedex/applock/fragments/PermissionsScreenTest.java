package com.eldedex.applock.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.Workers;
import com.eldedex.applock.activities.FloatingPermissionActivity;
import com.eldedex.applock.activities.FragmentHostActivity;
import com.eldedex.applock.activities.LauncherLockActivity;
import com.eldedex.applock.utils.workmanager.PermissionlessNotificationWorker;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The permissions screen of the settings: one row per missing lock permission, gone once granted; and
 * the reminder to use the app without them.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsScreenTest {
    private static final String USAGE_ROW = "Usage access: see which app is opened";
    private static final String OVERLAY_ROW = "Display over other apps: show the lock screen";

    private static void setUsageAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
        Screens.idle();
    }

    private static void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Screens.idle();
    }

    private static ActivityController<FragmentHostActivity> openPermissions() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<FragmentHostActivity> host = SettingsScreensTest.openFromSettings("Permissions");
        Screens.waitFor(() -> Screens.visibleTexts(host.get()).contains(USAGE_ROW));
        assertTrue(Screens.visibleTexts(host.get()).contains(USAGE_ROW));
        return host;
    }

    @Test
    public void permissionsScreenAsksForEachAndClosesWhenAllAreGranted() {
        ActivityController<FragmentHostActivity> host = openPermissions();
        Activity screen = host.get();
        assertTrue(Screens.visibleTexts(screen).contains(OVERLAY_ROW));

        Screens.tap(screen, "Permit");
        assertTrue(opened(screen).contains(Settings.ACTION_USAGE_ACCESS_SETTINGS));

        // Usage access granted: its row goes and the overlay row's button opens the overlay setting
        // with its floating guide.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        Screens.waitFor(() -> !Screens.visibleTexts(screen).contains(USAGE_ROW));
        Screens.tap(screen, "Permit");
        List<String> overlay = opened(screen);
        assertTrue(overlay.toString(), overlay.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        assertTrue(overlay.toString(), overlay.contains(FloatingPermissionActivity.class.getName()));

        grantOverlay();
        Screens.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    /** The screens (or, for the system's, the actions) the screen opened since last asked. */
    private static List<String> opened(Activity screen) {
        List<String> opened = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            opened.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return opened;
    }

    private static String stepText(Dialog popup) {
        return ((TextView) popup.findViewById(R.id.permission_description)).getText().toString();
    }

    @Test
    public void stepByStepPopupFollowsTheGrants() {
        Activity screen = openPermissions().get();
        Screens.tap(screen, "Step by step");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(USAGE_ROW, stepText(popup));

        popup.findViewById(R.id.permit_button).performClick();
        List<String> opened = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            opened.add(intent.getAction());
        }
        assertTrue(opened.toString(), opened.contains(Settings.ACTION_USAGE_ACCESS_SETTINGS));

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(OVERLAY_ROW, stepText(popup));

        grantOverlay();
        assertFalse(popup.isShowing());
    }

    @Test
    public void grantedPermissionLeavesOnlyTheMissingRow() {
        ActivityController<FragmentHostActivity> host = openPermissions();
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        Screens.waitFor(() -> !Screens.visibleTexts(host.get()).contains(USAGE_ROW));
        assertFalse(Screens.visibleTexts(host.get()).contains(USAGE_ROW));
        assertTrue(Screens.visibleTexts(host.get()).contains(OVERLAY_ROW));
        assertFalse(host.get().isFinishing());
    }

    @Test
    public void thePermissionlessReminderOpensTheAppInPermissionlessMode() {
        Context app = RuntimeEnvironment.getApplication();
        WorkManager workManager = Workers.fresh(app);
        try {
            OneTimeWorkRequest reminder = OneTimeWorkRequest.from(PermissionlessNotificationWorker.class);
            workManager.enqueue(reminder);
            assertEquals(WorkInfo.State.SUCCEEDED, Workers.waitFor(workManager, reminder.getId(), Workers::finished).getState());
        } finally {
            Workers.reset();
        }
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals(app.getString(R.string.notification_permissionless_activation_title),
                shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("activate_permissionless_applocker", false));
        assertEquals(LauncherLockActivity.class.getName(), tap.getComponent().getClassName());
    }
}
