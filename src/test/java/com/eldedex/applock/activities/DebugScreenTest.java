package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The app's debug screen hosts the maker's debug panel with its switches. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
    @Test
    public void theDebugScreenShowsThePanelSwitches() {
        Activity screen = Screens.start(new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class));
        assertFalse(screen.isFinishing());
        int[] switches = {R.id.com_valsalor_analyticsmodule_testAdsSwitch, R.id.com_valsalor_analyticsmodule_remoteConfigSwitch,
                R.id.com_valsalor_analyticsmodule_showAdsSwitch, R.id.com_valsalor_analyticsmodule_premiumSwitch};
        for (int id : switches) {
            SwitchCompat toggle = screen.findViewById(id);
            assertEquals(android.view.View.VISIBLE, toggle.getVisibility());
        }
    }
}
