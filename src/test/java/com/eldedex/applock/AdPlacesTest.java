package com.eldedex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.eldedex.applock.activities.LauncherLockActivity;
import com.eldedex.applock.adapters.nativead.viewholder.NativeAdViewHolder;
import com.eldedex.applock.utils.AdTouchBlockerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import nativeads.NativeAdItem;
import unnamed.AdSize;
import unnamed.AdUnitIds;
import unnamed.AppSettings;
import unnamed.ThemeColors;

import static org.robolectric.Shadows.shadowOf;

/** The ad places when the networks have no ad: each place gives way and its screen goes on. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacesTest {

    private static boolean visible(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void theSelfLockBannerGetsNoAdAndTheUnlockGoesOn() {
        AppSettings.setSetupCompleted(true);
        AppSettings.setPattern("1236");
        // The ad units are set up, as the ad-load worker does.
        ((AppClass) RuntimeEnvironment.getApplication()).initAdManagers();
        Activity lock = Screens.open(Screens.launcherIntent());
        assertEquals(LauncherLockActivity.class, lock.getClass());

        // The splash ad and then the banner get no ad: the banner's place stays collapsed and the
        // app's icon and name show in its stead.
        Screens.waitFor(() -> visible(lock, R.id.lock_pattern_app_name));
        assertTrue(visible(lock, R.id.lock_pattern_app_icon));
        assertEquals(View.GONE, lock.findViewById(R.id.cardads_nativeAds).getVisibility());

        // The unlock goes on to the main screen.
        StartFlowTest.draw(lock.findViewById(R.id.lock_view), 1, 2, 3, 6);
        Screens.waitFor(() -> shadowOf(lock).peekNextStartedActivity() != null);
        assertEquals(ThemeColors.getMainActivityClass().getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAdTheNativeRowCollapsesAndTheTouchBlockerLetsTouchesThrough() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout row = new FrameLayout(screen);
        new NativeAdViewHolder(row).bind(new NativeAdItem(AdUnitIds.nativeUnitId(), AdSize.MEDIUM_RECTANGLE));
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(0, row.getChildCount());

        // No ad shown: every touch reaches what lies under the blocker.
        AdTouchBlockerLayout idle = new AdTouchBlockerLayout(screen, null, 0);
        assertFalse(idle.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        // An ad shown: its first seconds (5 s without a configuration) block touches on it.
        AdTouchBlockerLayout shown = new AdTouchBlockerLayout(screen, null, 0);
        shown.setBlockerEnabled(true);
        screen.setContentView(shown, new FrameLayout.LayoutParams(400, 400));
        shown.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 400, 400);
        assertTrue(shown.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(shown.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(shown.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
