package com.eldedex.applock.setupwizard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.activities.DefaultStartupActivity;
import com.eldedex.applock.activities.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppSettings;
import unnamed.ProminentDisclosureFragment;

/** The second wizard's screens, declared though the start opens the first wizard. */
@RunWith(RobolectricTestRunner.class)
public class SecondWizardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void consentThenDataDisclosureFinishTheSetup() {
        Activity wizard = Screens.start(new Intent(app, NewSetupWizardActivity.class));
        View button = wizard.findViewById(R.id.button_setupwizard_get_started);

        button.performClick();
        Screens.idle();
        assertFalse(AppSettings.isSetupCompleted());
        assertTrue(((FragmentActivity) wizard).getSupportFragmentManager()
                .findFragmentById(R.id.setupwizard_fragment_content) instanceof ProminentDisclosureFragment);

        button.performClick();
        assertTrue(AppSettings.isSetupCompleted());
        assertEquals(DefaultStartupActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeShowsGetStartedLaterAndItFinishesTheSetup() {
        Activity welcome = Screens.start(new Intent(app, SetupWizardActivity.class));
        View button = welcome.findViewById(R.id.btn_getStarted);
        Screens.idle();
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        assertTrue(AppSettings.isSetupCompleted());
        assertEquals(StartUpActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
