package com.eldedex.applock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.eldedex.applock.activities.NewSetupWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher icon and prints the screen that shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void firstStartShowsTheSetupWizard() {
        Activity shown = Screens.open(Screens.launcherIntent());
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : Screens.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
        assertEquals(NewSetupWizardActivity.class, shown.getClass());
    }
}
