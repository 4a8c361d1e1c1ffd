package com.eldedex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eldedex.applock.activities.LauncherLockActivity;
import com.eldedex.applock.activities.NewSetupWizardActivity;
import com.eldedex.applock.activities.SetupPatternActivity;
import com.eldedex.applock.views.LockPatternView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppSettings;
import unnamed.ThemeColors;

/** The first run and the self-lock, from the launcher icon on. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /** Draws the cells (1 to 9, row by row) on the pattern view in one stroke. */
    public static void draw(LockPatternView view, int... cells) {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        long time = SystemClock.uptimeMillis();
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time, action, (cell % 3) * w + w / 2, (cell / 3) * h + h / 2, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The wizard's welcome and consent steps, each agreed to; returns the screen that follows. */
    private static Activity agreeToWizard(Activity wizard) {
        View button = wizard.findViewById(R.id.fragment_setup_welcome_button);
        button.performClick();
        Screens.idle();
        button.performClick();
        return Screens.follow(wizard);
    }

    /** A valid pattern drawn twice on the setup screen; returns the screen that follows. */
    private static Activity createPattern(Activity setup, int... cells) {
        LockPatternView view = setup.findViewById(R.id.lockPatternView);
        draw(view, cells);
        Screens.idle();
        draw(view, cells);
        Screens.waitFor(() -> !AppSettings.getPattern().equals("none"));
        return Screens.follow(setup);
    }

    @Test
    public void firstRunGoesFromWizardToPatternToMainScreen() {
        Activity wizard = Screens.open(Screens.launcherIntent());
        assertEquals(NewSetupWizardActivity.class, wizard.getClass());

        Activity patternSetup = agreeToWizard(wizard);
        assertTrue(AppSettings.isSetupCompleted());
        assertEquals(SetupPatternActivity.class, patternSetup.getClass());

        Activity main = createPattern(patternSetup, 1, 2, 3, 6);
        assertEquals("1236", AppSettings.getPattern());
        assertEquals(ThemeColors.getMainActivityClass(), main.getClass());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().size() >= 6);
    }

    @Test
    public void laterStartShowsTheSelfLockThatOpensTheMainScreenOnlyForTheRightPattern() {
        AppSettings.setSetupCompleted(true);
        AppSettings.setPattern("1236");
        Activity lock = Screens.open(Screens.launcherIntent());
        assertEquals(LauncherLockActivity.class, lock.getClass());
        Screens.waitFor(() -> lock.findViewById(R.id.lock_view) != null);
        LockPatternView view = lock.findViewById(R.id.lock_view);

        draw(view, 1, 2, 3, 5);
        assertNull(Screens.follow(lock));

        draw(view, 1, 2, 3, 6);
        assertEquals(ThemeColors.getMainActivityClass(), Screens.follow(lock).getClass());
    }

    @Test
    public void patternSetupRefusesAShortPatternAndADifferentRepeat() {
        AppSettings.setSetupCompleted(true);
        Activity setup = Screens.open(Screens.launcherIntent());
        LockPatternView view = setup.findViewById(R.id.lockPatternView);

        draw(view, 1, 2, 3);
        assertEquals(setup.getString(R.string.connect_at_least_four_dots), text(setup, R.id.indicatorTextView));
        Screens.idle();
        draw(view, 1, 2, 3, 6);
        assertEquals(setup.getString(R.string.draw_pattern_again_to_confirm), text(setup, R.id.indicatorTextView));
        Screens.idle();
        draw(view, 1, 2, 3, 5);
        assertEquals(setup.getString(R.string.try_again), text(setup, R.id.indicatorTextView));
        assertEquals("none", AppSettings.getPattern());
        assertNull(Screens.follow(setup));
    }
}
