package com.eldedex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldedex.applock.activities.DefaultStartupActivity;
import com.eldedex.applock.activities.LauncherLockActivity;
import com.eldedex.applock.activities.ManageSpaceActivity;
import com.eldedex.applock.views.LockPatternView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.AppSettings;

/** The app's "Manage space" screen, as the system settings open it: behind the self-lock, it clears the cache or all data. */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ManageSpaceActivity.clearingAll = false;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theSelfLockLetsOnlyTheRightPatternInThenCacheAndDataAreWiped() throws Exception {
        AppSettings.setSetupCompleted(true);
        AppSettings.setPattern("1236");
        File cached = new File(app.getCacheDir(), "thumbnail.png");
        File kept = new File(app.getFilesDir(), "intruder.jpg");
        assertTrue(cached.createNewFile() && kept.createNewFile());

        Activity lock = Screens.open(new Intent(app, ManageSpaceActivity.class));
        assertEquals(LauncherLockActivity.class, lock.getClass());
        Screens.waitFor(() -> lock.findViewById(R.id.lock_view) != null);
        LockPatternView pattern = lock.findViewById(R.id.lock_view);
        StartFlowTest.draw(pattern, 1, 2, 3, 5);
        assertNull(Screens.follow(lock));
        StartFlowTest.draw(pattern, 1, 2, 3, 6);
        Activity manage = Screens.follow(lock);
        assertEquals(ManageSpaceActivity.class, manage.getClass());
        assertFalse(manage.isFinishing());

        manage.findViewById(R.id.clearCacheButton).performClick();
        Screens.waitFor(() -> !cached.exists());
        assertFalse(cached.exists());
        assertTrue(kept.exists());

        manage.findViewById(R.id.clearAllButton).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        View clear = withText(confirm.getWindow().getDecorView(), app.getString(R.string.clear_all));
        assertNotNull(clear);
        clear.performClick();
        Screens.waitFor(() -> !kept.exists());
        assertFalse(kept.exists());

        // The app is started again by an alarm half a second after its process ends.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Screens.waitFor(() -> !alarms.getScheduledAlarms().isEmpty());
        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent restart = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(DefaultStartupActivity.class.getName(), restart.getComponent().getClassName());
    }
}
