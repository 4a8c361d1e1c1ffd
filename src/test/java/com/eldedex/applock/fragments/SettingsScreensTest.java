package com.eldedex.applock.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.views.LockPatternView;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.Locale;
import com.eldedex.applock.activities.FragmentHostActivity;
import com.eldedex.applock.activities.IntruderSelfieActivity;
import com.eldedex.applock.activities.ResetPINActivity;
import com.eldedex.applock.activities.SetMailActivity;
import com.eldedex.applock.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.IntruderSelfieSettings;

/** The settings list and the settings screens it opens, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** Picks an entry of the single-choice dialog that is showing. */
    public static void choose(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        shadowOf(list).performItemClick(position);
        Screens.idle();
    }

    /** The settings list, opened from the main screen's drawer after the self-lock. */
    static Activity openSettings() {
        Activity main = Screens.openMainScreen();
        // what the main screen opened by itself before the tap is passed over
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return Screens.start(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the settings list from the main screen, taps a row and starts the screen it opens. */
    static ActivityController<FragmentHostActivity> openFromSettings(String row) {
        Activity settings = openSettings();
        Screens.tap(settings, row);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FragmentHostActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FragmentHostActivity> host = Robolectric.buildActivity(FragmentHostActivity.class, next).setup();
        Screens.idle();
        return host;
    }

    @Test
    public void settingsListOpensAboutAndChangesLanguage() {
        Activity about = openFromSettings("App Locker").get();
        assertTrue(Screens.visibleTexts(about).contains("6162r"));
        Screens.tap(about, "Privacy policy");
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

        Activity settings = openSettings();
        Screens.tap(settings, "System default");
        choose(1);
        assertEquals("en", AppSettings.getAppLanguage());
        // The screen is made again in the chosen language.
        Activity again = Screens.start(shadowOf(settings).getNextStartedActivity());
        assertEquals(SettingsActivity.class, again.getClass());
        assertEquals(Locale.ENGLISH, again.getResources().getConfiguration().getLocales().get(0));
        assertTrue(Screens.visibleTexts(again).contains("English"));
    }

    @Test
    public void securityScreenStoresLockSettings() {
        ActivityController<FragmentHostActivity> host = openFromSettings("Security");
        Activity screen = host.get();

        Screens.tap(screen, "Lock again");
        choose(3);
        assertEquals(AppSettings.LOCK_FREQUENCY_5_MINUTES, AppSettings.getLockFrequency());

        Screens.tap(screen, "New app alert");
        assertFalse(AppSettings.isNewAppAlertEnabled());

        // No PIN yet: the PIN is created first, the lock type changes once it exists.
        Screens.tap(screen, "Lock type");
        choose(1);
        assertEquals(ResetPINActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppSettings.LOCK_TYPE_PATTERN, AppSettings.getLockType());
        AppSettings.setPin("1234");
        host.pause().resume();
        Screens.idle();
        assertEquals(AppSettings.LOCK_TYPE_PIN, AppSettings.getLockType());
    }

    @Test
    public void securityEmailChangeDropsTheMailedPasscode() {
        AppSettings.setRecoveryEmail("old@example.com");
        AppSettings.setPasscode(123456);
        AppSettings.onPasscodeMailSent();
        assertFalse(AppSettings.canSendEmail());

        ActivityController<FragmentHostActivity> host = openFromSettings("Security");
        Screens.tap(host.get(), "Security e-mail");
        assertEquals(SetMailActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        host.pause();
        AppSettings.setRecoveryEmail("new@example.com");
        host.resume();
        Screens.idle();
        assertTrue(AppSettings.canSendEmail());
        assertTrue(Screens.visibleTexts(host.get()).contains("new@example.com"));
    }

    @Test
    public void lockScreenSettingsAreTheOnesTheLockScreensRead() throws Exception {
        Activity screen = openFromSettings("Lock screen").get();
        Screens.tap(screen, "Hide pattern trails");
        Screens.tap(screen, "Vibrate on PIN input");
        assertTrue(AppPrefs.getBoolean("hide_pattern", false));
        assertFalse(AppPrefs.getBoolean("pin_vibration", true));

        // The self-lock then draws no trail.
        Activity lock = Screens.open(Screens.launcherIntent());
        Screens.waitFor(() -> lock.findViewById(R.id.lock_view) != null);
        Screens.idle();
        Field stealth = LockPatternView.class.getDeclaredField("inStealthMode");
        stealth.setAccessible(true);
        assertTrue(stealth.getBoolean(lock.findViewById(R.id.lock_view)));
    }

    @Test
    public void aRecoveryAddressIsCheckedBeforeItIsStored() {
        ActivityController<FragmentHostActivity> host = openFromSettings("Security");
        Screens.tap(host.get(), "Security e-mail");
        Activity mail = Screens.start(shadowOf(host.get()).getNextStartedActivity());
        assertEquals(SetMailActivity.class, mail.getClass());
        EditText field = mail.findViewById(R.id.mailEditText);
        View save = mail.findViewById(R.id.saveButton);

        for (String bad : new String[]{"", "me@", "me example.com"}) {
            field.setText(bad);
            field.setError(null);
            save.performClick();
            assertEquals(mail.getString(R.string.enter_valid_email), String.valueOf(field.getError()));
            assertEquals("", AppSettings.getRecoveryEmail());
        }
        field.setText(" me@example.com ");
        save.performClick();
        assertEquals("me@example.com", AppSettings.getRecoveryEmail());
    }

    @Test
    public void intruderSelfieNeedsTheCameraAndKeepsItsPeriod() {
        Activity screen = openFromSettings("Intruder selfie").get();
        assertTrue(Screens.visibleTexts(screen).contains("No intruders so far"));

        // Without the camera the box stays off; the popup explains why and goes on to ask for it.
        Screens.tap(screen, "Intruder selfie");
        assertFalse(IntruderSelfieSettings.isEnabled());
        ShadowDialog.getLatestDialog().findViewById(com.eldedex.applock.R.id.alertPositiveButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.idle();
        assertTrue(IntruderSelfieSettings.isEnabled());
        Screens.tap(screen, "Take the photo after");
        choose(3);
        assertEquals(5, IntruderSelfieSettings.getWrongAttempts());

        Screens.tap(screen, "Reveal intruders");
        assertEquals(IntruderSelfieActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void revokedCameraTurnsTheIntruderSelfieOff() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<FragmentHostActivity> host = openFromSettings("Intruder selfie");
        Screens.tap(host.get(), "Intruder selfie");
        assertTrue(IntruderSelfieSettings.isEnabled());

        host.pause();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        host.resume();
        Screens.idle();
        assertFalse(IntruderSelfieSettings.isEnabled());
    }

    @Test
    public void periodKeysParseOrFallBack() {
        assertEquals(5, IntruderSelfieFragment.parsePeriodKey("count_5"));
        assertEquals(3, IntruderSelfieFragment.parsePeriodKey("5"));
        assertEquals(3, IntruderSelfieFragment.parsePeriodKey(null));
        IntruderSelfieSettings.setShotPeriod(1);
        assertEquals(1, IntruderSelfieSettings.getWrongAttempts());
        assertEquals(0, IntruderSelfieSettings.getPeriodIndex());
    }

    @Test
    public void hostShowsOnlyTheAppsOwnScreens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, "androidx.fragment.app.Fragment");
        Activity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        assertTrue(host.isFinishing());
    }
}
