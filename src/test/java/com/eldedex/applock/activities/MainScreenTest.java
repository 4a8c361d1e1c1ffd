package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.StartFlowTest;
import com.eldedex.applock.engine.lock.engine3.LockService;
import com.eldedex.applock.views.LockPatternView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.syvano.core.rate.BGNRateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.IntruderSelfieSettings;
import unnamed.ThemeColors;
import xe.PermissionPopup;

/** The main screen as the self-lock opens it: its tabs, the app list, the drawer and the master lock switch. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Usage access and drawing over other apps, which the lock needs. */
    private void grantLockPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void selectTab(Activity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(index).select();
        Screens.idle();
    }

    @Test
    public void eachTabShowsWhatItsLabelSays() {
        Screens.addLauncherApp("com.example.zebra", "Zebra");
        Activity main = Screens.openMainScreen();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("DEFENDER", tabs.getTabAt(0).getText().toString());
        assertTrue(Screens.tallTexts(main).contains(main.getString(R.string.lock_type_title)));

        selectTab(main, 1);
        assertEquals("BROWSER", tabs.getTabAt(1).getText().toString());
        EditText address = main.findViewById(R.id.browserAddressEditText);
        address.setText("example.com");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.com", shadowOf((WebView) main.findViewById(R.id.browserWebView)).getLastLoadedUrl());
        assertTrue(((BaseMainActivity) main).hasTabFragment());

        selectTab(main, 2);
        assertEquals("TOOLS", tabs.getTabAt(2).getText().toString());
        assertTrue(Screens.tallTexts(main).contains(main.getString(R.string.intruder_selfie)));

        selectTab(main, 3);
        assertEquals("APPS", tabs.getTabAt(3).getText().toString());
        Screens.waitFor(() -> Screens.tallTexts(main).contains("Zebra"));
        assertTrue(Screens.tallTexts(main).contains("Zebra"));
    }

    @Test
    public void anAppLockedFromTheListStaysLockedAfterTheScreenIsOpenedAgain() {
        Screens.addLauncherApp("com.example.zebra", "Zebra");
        Screens.addLauncherApp("com.example.alpha", "Alpha");
        grantLockPermissions();
        Activity main = Screens.openMainScreen();
        selectTab(main, 3);
        Screens.waitFor(() -> Screens.tallTexts(main).contains("Zebra"));

        Screens.tap(main, "Zebra");
        assertTrue(AppSettings.isLocked("com.example.zebra"));
        assertFalse(AppSettings.isLocked("com.example.alpha"));

        // Opened again, the list reads the lock back: the app is in the recently locked section, its row shows the lock.
        Activity again = Screens.openMainScreen();
        selectTab(again, 3);
        String recentlyLocked = again.getString(R.string.recently_locked_apps);
        Screens.waitFor(() -> Screens.tallTexts(again).contains(recentlyLocked));
        List<String> shown = Screens.tallTexts(again);
        assertTrue(shown.indexOf("Zebra") > shown.indexOf(recentlyLocked));
        assertNotNull(((ImageView) rowOf(again, "Zebra").findViewById(R.id.app_list_lock_state)).getColorFilter());

        // The search keeps only the apps that match.
        ((EditText) again.findViewById(R.id.search_view)).setText("alp");
        Screens.waitFor(() -> !Screens.tallTexts(again).contains("Zebra"));
        assertFalse(Screens.tallTexts(again).contains("Zebra"));
        assertNull(((ImageView) rowOf(again, "Alpha").findViewById(R.id.app_list_lock_state)).getColorFilter());
    }

    private static View rowOf(Activity main, String label) {
        for (View v : Screens.layOutTall(main).getTouchables()) {
            if (v.findViewById(R.id.app_list_app_name) instanceof TextView
                    && label.contentEquals(((TextView) v.findViewById(R.id.app_list_app_name)).getText())) {
                return v;
            }
        }
        throw new AssertionError("no row for " + label);
    }

    @Test
    public void theMasterSwitchStartsAndStopsTheLockService() {
        grantLockPermissions();
        Activity main = Screens.openMainScreen();
        SwitchCompat master = main.findViewById(R.id.btn_switch);
        assertFalse(master.isChecked());
        while (shadowOf(app).getNextStartedService() != null) {
            // starts made while the screen opened
        }

        master.setChecked(true);
        Screens.idle();
        assertFalse(AppSettings.isMasterLockDisabled());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), start.getComponent().getClassName());
        // The service gets the request; its own licence check (the licence server refuses here) then stops it.
        LockService service = Robolectric.buildService(LockService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        master.setChecked(false);
        Screens.idle();
        assertTrue(AppSettings.isMasterLockDisabled());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensItsScreens() {
        Activity main = Screens.openMainScreen();
        NavigationView drawer = main.findViewById(R.id.navigation_view);

        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        drawer.getMenu().performIdentifierAction(R.id.nav_trial, 0);
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());

        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));

        drawer.getMenu().performIdentifierAction(R.id.nav_support, 0);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());

        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        drawer.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        Screens.idle();
        boolean rateShown = false;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            rateShown |= f instanceof BGNRateDialog;
        }
        assertTrue(rateShown);
    }

    private String nextScreen(Activity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theToolsSwitchesStoreTheirSettingAndOpenTheirScreens() {
        Activity main = Screens.openMainScreen();
        selectTab(main, 2);
        Screens.tallTexts(main);

        Screens.tap(main, main.getString(R.string.random_keyboard));
        assertTrue(AppSettings.isRandomKeyboardEnabled());
        assertEquals(FeatureOpenedActivity.class.getName(), nextScreen(main));

        Screens.tap(main, main.getString(R.string.random_animations));
        assertTrue(AppSettings.isRandomAnimationsEnabled());
        assertEquals(FeatureOpenedActivity.class.getName(), nextScreen(main));
        Screens.tap(main, main.getString(R.string.random_animations));
        assertFalse(AppSettings.isRandomAnimationsEnabled());
        assertNull(nextScreen(main));

        // The fake icon and the fake cover are set up on their own screens first.
        Screens.tap(main, main.getString(R.string.fake_icon));
        assertEquals(FakeIconActivity.class.getName(), nextScreen(main));
        assertFalse(AppSettings.isFakeIconEnabled());
        Screens.tap(main, main.getString(R.string.fake_cover));
        assertEquals(FakeCoverActivity.class.getName(), nextScreen(main));
        assertFalse(AppSettings.isFakeCoverEnabled());

        Screens.tap(main, main.getString(R.string.daily_report));
        assertEquals(DailyReportActivity.class.getName(), nextScreen(main));
        // Turning the daily report off needs premium: without it the switch stays on and the premium screen opens.
        Screens.layOutTall(main).findViewById(R.id.dailyReportSwitch).performClick();
        assertTrue(AppSettings.isDailyReportEnabled());
        assertEquals(PremiumActivity.class.getName(), nextScreen(main));

        // Without the camera the intruder selfie switch opens its tutorial instead of turning on.
        Screens.layOutTall(main).findViewById(R.id.intruderSelfieSwitch).performClick();
        assertFalse(IntruderSelfieSettings.isEnabled());
        assertEquals(IntruderSelfieTutorialActivity.class.getName(), nextScreen(main));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Screens.layOutTall(main).findViewById(R.id.intruderSelfieSwitch).performClick();
        Screens.idle();
        assertTrue(IntruderSelfieSettings.isEnabled());
        assertEquals(FeatureOpenedActivity.class.getName(), nextScreen(main));
    }

    private static void press(Activity screen, View pinView, String digits) {
        int[] buttons = {R.id.pin_button_0, R.id.pin_button_1, R.id.pin_button_2, R.id.pin_button_3, R.id.pin_button_4,
                R.id.pin_button_5, R.id.pin_button_6, R.id.pin_button_7, R.id.pin_button_8, R.id.pin_button_9};
        for (char digit : digits.toCharArray()) {
            pinView.findViewById(buttons[digit - '0']).performClick();
        }
        Screens.idle();
    }

    /** A later start: the self-lock shows and is given the pattern or PIN; returns the screen that follows, if any. */
    private static Activity unlockWith(Object secret) {
        Activity lock = Screens.open(Screens.launcherIntent());
        Screens.waitFor(() -> lock.findViewById(R.id.lock_view) != null);
        Screens.idle();
        View view = lock.findViewById(R.id.lock_view);
        assertNotNull(lock.getClass() + " " + lock.isFinishing() + " " + Screens.visibleTexts(lock), view);
        if (secret instanceof int[]) {
            StartFlowTest.draw((LockPatternView) view, (int[]) secret);
        } else {
            press(lock, view, (String) secret);
        }
        return Screens.follow(lock);
    }

    @Test
    public void aPatternOrPinChangedOnTheDefenderTabIsTheOneTheSelfLockTakes() {
        Activity main = Screens.openMainScreen();
        Screens.tap(main, main.getString(R.string.reset_pattern));
        Activity reset = Screens.start(shadowOf(main).getNextStartedActivity());
        assertEquals(ResetPatternActivity.class, reset.getClass());
        LockPatternView patternView = reset.findViewById(R.id.lockPatternView);
        StartFlowTest.draw(patternView, 1, 4, 7, 8);
        Screens.idle();
        StartFlowTest.draw(patternView, 1, 4, 7, 8);
        Screens.waitFor(() -> AppSettings.getPattern().equals("1478"));
        assertEquals("1478", AppSettings.getPattern());
        assertEquals(ThemeColors.getMainActivityClass(), Screens.follow(reset).getClass());
        assertNull(unlockWith(new int[]{1, 2, 3, 6}));
        assertEquals(ThemeColors.getMainActivityClass(), unlockWith(new int[]{1, 4, 7, 8}).getClass());

        // No PIN yet: choosing the PIN lock first asks for a new PIN, typed twice, of at least four digits.
        main = Screens.openMainScreen();
        Screens.tap(main, main.getString(R.string.pin_lock));
        Activity newPin = Screens.start(shadowOf(main).getNextStartedActivity());
        assertEquals(ResetPINActivity.class, newPin.getClass());
        View pinView = newPin.findViewById(R.id.resetPinView);
        View confirm = newPin.findViewById(R.id.resetPinConfirmButton);
        press(newPin, pinView, "123");
        assertFalse(confirm.isEnabled());
        press(newPin, pinView, "4");
        confirm.performClick();
        press(newPin, pinView, "5678");
        confirm.performClick();
        assertEquals(newPin.getString(R.string.pins_do_not_match),
                ((TextView) newPin.findViewById(R.id.resetPinPromptText)).getText().toString());
        assertFalse(AppSettings.isPinSet());
        press(newPin, pinView, "1234");
        confirm.performClick();
        press(newPin, pinView, "1234");
        confirm.performClick();
        assertTrue(AppSettings.isPinSet());
        assertEquals("pin_lock", AppSettings.getLockType());
        assertEquals(ThemeColors.getMainActivityClass(), Screens.follow(newPin).getClass());

        assertNull(unlockWith("5678"));
        assertEquals(ThemeColors.getMainActivityClass(), unlockWith("1234").getClass());
    }

    /**
     * The screens of earlier tests are never destroyed, and AppCompat makes every screen it knows
     * again when the night mode changes: it is made to forget them.
     */
    private static void forgetEarlierScreens() throws ReflectiveOperationException {
        java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
    }

    @Test
    public void aStoredDarkThemeOpensTheDarkMainScreen() throws ReflectiveOperationException {
        forgetEarlierScreens();
        ThemeColors.setNightMode(true);
        try {
            assertEquals(DarkMainActivity.class, Screens.openMainScreen().getClass());
        } finally {
            // The night mode is kept by the process: back to light for the next tests.
            forgetEarlierScreens();
            ThemeColors.setNightMode(false);
            ThemeColors.initTheme();
        }
    }

    private static List<Dialog> popupsUp() {
        List<Dialog> up = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) up.add(dialog);
        }
        return up;
    }

    @Test
    public void popupsComeOneAtATimeAndTheEmailPopupLeadsToACheckedAddress() {
        grantLockPermissions();
        Activity main = Screens.openMainScreen();
        List<Dialog> up = popupsUp();
        assertEquals(1, up.size());
        Dialog email = up.get(0);
        assertTrue(Screens.visibleTexts(email).contains(main.getString(R.string.email_popup_title)));

        // "Set e-mail" closes it, the next one comes, and the address is checked before it is stored.
        email.findViewById(R.id.alertPositiveButton).performClick();
        Screens.idle();
        assertFalse(email.isShowing());
        assertEquals(1, popupsUp().size());
        Activity mail = Screens.start(shadowOf(main).getNextStartedActivity());
        assertEquals(SetMailActivity.class, mail.getClass());
        EditText field = mail.findViewById(R.id.mailEditText);
        for (String bad : new String[]{"", "me@", "me example.com"}) {
            field.setText(bad);
            mail.findViewById(R.id.saveButton).performClick();
            assertEquals(mail.getString(R.string.enter_valid_email), String.valueOf(field.getError()));
            assertEquals("", AppSettings.getRecoveryEmail());
        }
        field.setText(" me@example.com ");
        mail.findViewById(R.id.saveButton).performClick();
        assertEquals("me@example.com", AppSettings.getRecoveryEmail());
    }

    @Test
    public void theMainScreenComesBackWhenItIsRemadeWhileTheShortcutDialogShows() {
        LockScreenTest.installApp(LockScreenTest.NOTES);
        BaseMainActivity main = (BaseMainActivity) Screens.openMainScreen();
        main.showLockShortcutDialog(LockScreenTest.NOTES);
        Screens.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("ShortcutDialog"));

        // Remade with its saved state, as a colour or language change remakes it.
        main.recreate();
        FragmentActivity remade = (FragmentActivity) Screens.follow(main);
        assertFalse(remade.isFinishing());
        assertNull(remade.getSupportFragmentManager().findFragmentByTag("ShortcutDialog"));
    }

    @Test
    public void thePermissionPopupsGrantOpensTheUsageAccessSettingsWithTheGuide() {
        Activity main = Screens.openMainScreen();
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        Dialog permissions = null;
        for (Dialog popup : popupsUp()) {
            if (popup instanceof PermissionPopup) permissions = popup;
        }
        permissions.findViewById(R.id.permissionUsageButton).performClick();
        // The guide comes a moment after the settings.
        List<String> opened = new ArrayList<>();
        Screens.waitFor(() -> {
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                opened.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
            }
            return opened.contains(FloatingPermissionActivity.class.getName());
        });
        assertTrue(opened.toString(), opened.contains(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        assertTrue(opened.toString(), opened.contains(FloatingPermissionActivity.class.getName()));
    }
}
