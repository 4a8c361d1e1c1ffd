package com.eldedex.applock.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.views.LockPatternView;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.Locale;
import com.eldedex.applock.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPrefs;
import unnamed.AppSettings;

/** The settings list, and the lock settings of the main screen's defender tab, as a user goes through them. */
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

    @Test
    public void settingsListChangesLanguage() {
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
    public void theDefenderTabStoresTheLockSettingsTheSelfLockReads() throws Exception {
        Activity main = Screens.openMainScreen();
        Screens.tap(main, main.getString(R.string.lock_frequency));
        choose(3);
        assertEquals(AppSettings.LOCK_FREQUENCY_5_MINUTES, AppSettings.getLockFrequency());

        Screens.tap(main, main.getString(R.string.hide_pattern_trails));
        assertTrue(AppPrefs.getBoolean("hide_pattern", false));
        // The self-lock then draws no trail.
        Activity lock = Screens.open(Screens.launcherIntent());
        Screens.waitFor(() -> lock.findViewById(R.id.lock_view) != null);
        Screens.idle();
        Field stealth = LockPatternView.class.getDeclaredField("inStealthMode");
        stealth.setAccessible(true);
        assertTrue(stealth.getBoolean(lock.findViewById(R.id.lock_view)));
    }
}
