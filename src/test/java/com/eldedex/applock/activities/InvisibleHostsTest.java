package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldedex.applock.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.LockMode;

/** The invisible interstitial host and the fingerprint lock that closes on the kill broadcast. */
@RunWith(RobolectricTestRunner.class)
public class InvisibleHostsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BaseInterstitialInvisibleActivity.lastLaunchTime = 0;
    }

    private Intent host(LockMode mode) {
        return new Intent(app, InterstitialInvisibleActivity.class).putExtra("a", mode.ordinal());
    }

    @Test
    public void forPremiumTheHostOpensThePremiumOfferAndClosesWhenTheUserComesBack() {
        BaseInterstitialInvisibleActivity.lastLaunchTime = SystemClock.elapsedRealtime();
        ActivityController<InterstitialInvisibleActivity> host =
                Robolectric.buildActivity(InterstitialInvisibleActivity.class, host(LockMode.GET_PREMIUM)).setup();
        Screens.idle();
        Intent offer = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("lock_screen_premium", offer.getStringExtra("redirect_from"));
        assertFalse(host.get().isFinishing());

        host.pause().stop().restart();
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void withNoAdToShowTheHostClosesWithoutOpeningAnything() {
        Activity activity = Screens.start(host(LockMode.SUGGESTIONS));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLaunchMoreThanAMomentOldClosesAtOnce() {
        BaseInterstitialInvisibleActivity.lastLaunchTime = SystemClock.elapsedRealtime() - 5000;
        Activity activity = Screens.start(host(LockMode.GET_PREMIUM));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theFingerprintLockClosesOnTheKillBroadcastAndWhenTheUserLeaves() {
        Intent lock = new Intent(app, StartWithFingerprintActivity.class)
                .putExtra("com.eldedex.applock.LockActivityPackageName", "com.example.locked");
        ActivityController<StartWithFingerprintActivity> first =
                Robolectric.buildActivity(StartWithFingerprintActivity.class, lock).setup();
        Screens.idle();
        assertFalse(first.get().isFinishing());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.eldedex.applock.KILL_ACTION"));
        Screens.idle();
        assertTrue(first.get().isFinishing());

        ActivityController<StartWithFingerprintActivity> second =
                Robolectric.buildActivity(StartWithFingerprintActivity.class, lock).setup();
        Screens.idle();
        second.userLeaving();
        assertTrue(second.get().isFinishing());
    }
}
