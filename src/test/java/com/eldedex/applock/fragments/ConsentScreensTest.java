package com.eldedex.applock.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.activities.ForgetPasswordMailActivity;
import com.eldedex.applock.activities.FragmentHostActivity;
import com.syvano.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracking.ActionTracker;
import unnamed.AppPrefs;

/** The privacy screens the settings reach: what is collected, and the consent with its data disclosure. */
@RunWith(RobolectricTestRunner.class)
public class ConsentScreensTest {

    /** Settings, "Password recovery and privacy", then "Privacy": the consent screen, as the preference opens it. */
    private static Activity openConsent() {
        Activity recovery = SettingsScreensTest.openFromSettings("Password recovery and privacy").get();
        Screens.tap(recovery, "Privacy");
        Intent next = shadowOf(recovery).getNextStartedActivity();
        assertEquals(PrivacyPolicyFragment.class.getName(), next.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        Activity consent = Robolectric.buildActivity(FragmentHostActivity.class, next).setup().get();
        Screens.waitFor(() -> Screens.visibleTexts(consent).contains("Continue"));
        return consent;
    }

    @Test
    public void consentGoesFromPopupToDisclosureAndIsRecorded() {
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
        Screens.tap(consent, "I agree");
        assertTrue(Analytics.hasUserConsent(RuntimeEnvironment.getApplication()));
        assertTrue(AppPrefs.getBoolean("prominent_disclosure_passed", false));
        Screens.waitFor(consent::isFinishing);
        assertTrue(consent.isFinishing());
    }

    @Test
    public void cancelledConsentRecordsNothing() {
        Activity consent = openConsent();
        Screens.tap(consent, "Cancel");
        assertTrue(consent.isFinishing());
        assertFalse(ActionTracker.isConsentPopupPassed());
        assertFalse(Analytics.hasUserConsent(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void personalPrivacyShowsWhatIsCollected() {
        Activity collected = SettingsScreensTest.openFromSettings("Personal privacy").get();
        Screens.waitFor(() -> Screens.visibleTexts(collected).contains("Installed apps"));
        assertTrue(Screens.visibleTexts(collected).contains("Installed apps"));
    }

    @Test
    public void forgotPasswordOpensTheRecoveryMailPopup() {
        Activity recovery = SettingsScreensTest.openFromSettings("Password recovery and privacy").get();
        assertTrue(Screens.visibleTexts(recovery).contains("Set a security e-mail to reset a forgotten password"));
        Screens.tap(recovery, "Forgot password");
        assertEquals(ForgetPasswordMailActivity.class.getName(), shadowOf(recovery).getNextStartedActivity().getComponent().getClassName());
    }
}
