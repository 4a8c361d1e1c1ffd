package com.eldedex.applock.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.syvano.analytics.Analytics;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import tracking.ActionTracker;
import unnamed.AppPrefs;

/** The consent screen with its data disclosure, shown in a screen of its own; agreeing starts the ANR watchdog and Embrace. */
@RunWith(RobolectricTestRunner.class)
public class ConsentScreensTest {

    /** The consent screen in a plain screen of the app's theme (nothing in this version opens it). */
    private static Activity openConsent() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        AppCompatActivity consent = host.setup().get();
        consent.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PrivacyPolicyFragment())
                .commitNow();
        Screens.waitFor(() -> Screens.visibleTexts(consent).contains("Continue"));
        return consent;
    }

    @Test
    public void consentGoesFromPopupToDisclosureAndIsRecorded() {
        Screens.waitFor(() -> !watchdogRunning());
        Activity consent = openConsent();
        Screens.tap(consent, "Continue");
        assertTrue(ActionTracker.isConsentPopupPassed());

        // The disclosure is agreed to once it is shown (the motion runs as frames are drawn) and its
        // text was read to the end.
        View screen = consent.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        Screens.waitFor(() -> {
            screen.draw(canvas);
            return Screens.visibleTexts(consent).contains("I agree") && consent.findViewById(R.id.permit_button).isEnabled();
        });
        assertFalse(watchdogRunning());
        Screens.tap(consent, "I agree");
        assertTrue(Analytics.hasUserConsent(RuntimeEnvironment.getApplication()));
        assertTrue(AppPrefs.getBoolean("prominent_disclosure_passed", false));
        // The ANR watchdog watches the screen, and Embrace starts.
        assertTrue(watchdogRunning());
        assertTrue(ShadowLog.getLogsForTag("Embrace").stream().anyMatch(log -> log.msg.startsWith("started")));
        // The screen takes itself away.
        Screens.waitFor(() -> ((AppCompatActivity) consent).getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(((AppCompatActivity) consent).getSupportFragmentManager().getFragments().isEmpty());

        // The watchdog ends with the screen it watches.
        consent.finish();
        Screens.waitFor(() -> !watchdogRunning());
        assertFalse(watchdogRunning());
    }

    private static boolean watchdogRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("ANR-Watchdog") && t.isAlive());
    }

    @Test
    public void cancelledConsentRecordsNothing() {
        Activity consent = openConsent();
        Screens.tap(consent, "Cancel");
        assertTrue(consent.isFinishing());
        assertFalse(ActionTracker.isConsentPopupPassed());
        assertFalse(Analytics.hasUserConsent(RuntimeEnvironment.getApplication()));
    }
}
