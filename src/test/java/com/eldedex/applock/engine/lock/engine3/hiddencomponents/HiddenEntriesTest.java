package com.eldedex.applock.engine.lock.engine3.hiddencomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.eldedex.applock.Screens;
import com.eldedex.applock.activities.DefaultStartupActivity;
import com.eldedex.applock.activities.HiddenStartupActivity;
import com.eldedex.applock.activities.LauncherLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPrefs;
import unnamed.AppSettings;

/** The ways into the app while its launcher icon is hidden ("hide_applock"). */
@RunWith(RobolectricTestRunner.class)
public class HiddenEntriesTest {

    private static Intent outgoingCall() {
        return new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*#1234#");
    }

    @Test
    public void anOutgoingCallOpensTheHiddenStartOnlyWhileTheIconIsHidden() {
        Application app = RuntimeEnvironment.getApplication();
        // Not hidden: the dialer's broadcast, as the manifest registers the receiver for it, opens nothing.
        app.sendBroadcast(outgoingCall());
        Screens.idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        AppPrefs.putBoolean("hide_applock", true);
        app.sendBroadcast(outgoingCall());
        Screens.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HiddenStartupActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The hidden start opens the app as the launcher does: here, set up, its self-lock.
        AppSettings.setSetupCompleted(true);
        AppSettings.setPattern("1236");
        assertEquals(LauncherLockActivity.class, Screens.open(started).getClass());

        AppPrefs.putBoolean("hide_applock", false);
        app.sendBroadcast(outgoingCall());
        Screens.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theOpenerStartsTheLauncherTargetInItsOwnTaskAndReportsOk() {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent().setComponent(new ComponentName(app, AppLockerOpenerActivity.class));

        Activity opener = Screens.start(open);
        Intent started = shadowOf(opener).getNextStartedActivity();
        assertEquals(DefaultStartupActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Activity.RESULT_OK, shadowOf(opener).getResultCode());
        assertTrue(opener.isFinishing());

        AppPrefs.putBoolean("hide_applock", true);
        Activity hiddenOpener = Screens.start(open);
        assertEquals(HiddenStartupActivity.class.getName(),
                shadowOf(hiddenOpener).getNextStartedActivity().getComponent().getClassName());
    }
}
