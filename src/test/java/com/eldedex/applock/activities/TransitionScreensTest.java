package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eldedex.applock.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The black transition screen (AlphaActivity) that forwards to another screen, and the screen that closes it later. */
@RunWith(RobolectricTestRunner.class)
public class TransitionScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent alpha(Intent forward) {
        Intent intent = new Intent(app, AlphaActivity.class);
        return forward != null ? intent.putExtra("a", forward) : intent;
    }

    @Test
    public void theTransitionForwardsItsIntentAndTheTransparentScreenClosesItFiveSecondsLater() {
        Intent premium = new Intent(app, PremiumActivity.class).putExtra("redirect_from", "test");
        ActivityController<AlphaActivity> transition = Robolectric.buildActivity(AlphaActivity.class, alpha(premium)).setup();
        Intent forwarded = shadowOf(transition.get()).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("test", forwarded.getStringExtra("redirect_from"));
        assertFalse(transition.get().isFinishing());

        Activity transparent = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        assertTrue(transparent.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertFalse(transition.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(transition.get().isFinishing());
    }

    @Test
    public void withNothingToForwardTheTransitionClosesAtOnce() {
        Activity transition = Screens.start(alpha(null));
        assertTrue(transition.isFinishing());
        assertNull(shadowOf(transition).getNextStartedActivity());
    }

    @Test
    public void theTransitionClosesOnAnIntentWithBAndWhenItIsReturnedToWithoutOne() {
        Intent premium = new Intent(app, PremiumActivity.class);
        ActivityController<AlphaActivity> first = Robolectric.buildActivity(AlphaActivity.class, alpha(premium)).setup();
        first.newIntent(new Intent(app, AlphaActivity.class).putExtra("b", true));
        assertTrue(first.get().isFinishing());

        ActivityController<AlphaActivity> second = Robolectric.buildActivity(AlphaActivity.class, alpha(premium)).setup();
        second.pause().stop().restart();
        assertTrue(second.get().isFinishing());
    }
}
