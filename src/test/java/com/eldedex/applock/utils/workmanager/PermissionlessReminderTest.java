package com.eldedex.applock.utils.workmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.eldedex.applock.R;
import com.eldedex.applock.Workers;
import com.eldedex.applock.activities.LauncherLockActivity;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reminder to use the app without the lock permissions. */
@RunWith(RobolectricTestRunner.class)
public class PermissionlessReminderTest {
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
