package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;

/** The licence key screen: the licence server (a stand-in here) refuses every request. */
@RunWith(RobolectricTestRunner.class)
public class ManageLicenseScreenTest {
    private static final String KEY = "0123456789abcdef0123456789ABCDEF";

    private static Activity open() {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), ManageLicenseActivity.class));
    }

    private static String lastToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWellFormedKeyGoesToTheServerWhichRefusesItSoNothingIsActivated() {
        Activity screen = open();
        EditText key = screen.findViewById(R.id.edit_text_key);
        Button action = screen.findViewById(R.id.btn_action);
        assertEquals(screen.getString(R.string.activate_license), action.getText().toString());

        key.setText("  " + KEY + " ");
        action.performClick();
        Screens.idle();
        assertTrue(lastToast(), lastToast().startsWith("The licence server did not activate the key"));
        assertFalse(AppSettings.isLicenseActivated());
        assertTrue(key.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.edit_text_status).getVisibility());
    }

    @Test
    public void aKeyOfAnotherLengthIsNotSent() {
        Activity screen = open();
        ((EditText) screen.findViewById(R.id.edit_text_key)).setText(KEY.substring(1));
        screen.findViewById(R.id.btn_action).performClick();
        Screens.idle();
        assertEquals(screen.getString(R.string.enter_a_valid_license_key), lastToast());
        assertFalse(AppSettings.isLicenseActivated());
    }

    @Test
    public void anActivatedKeyIsShownLockedAndTheServerRefusesToReleaseIt() {
        // Only the tests store a key: the server never activates one here.
        AppSettings.setLicenseKey(KEY);
        Activity screen = open();
        EditText key = screen.findViewById(R.id.edit_text_key);
        Button action = screen.findViewById(R.id.btn_action);
        assertEquals(KEY, key.getText().toString());
        assertFalse(key.isEnabled());
        assertEquals(screen.getString(R.string.deactivate_license), action.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_text_status).getVisibility());

        action.performClick();
        Screens.idle();
        assertTrue(lastToast(), lastToast().startsWith("The licence server did not release the key"));
        assertEquals(KEY, AppSettings.getLicenseKey());
        assertFalse(key.isEnabled());
    }
}
