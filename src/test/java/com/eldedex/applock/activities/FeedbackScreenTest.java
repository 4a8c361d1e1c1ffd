package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldedex.applock.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

/** The feedback screen: the message goes out as an e-mail; leaving for the mail app is no leave of the app. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger appLeaves = new AtomicInteger();

    @Before
    public void setUp() {
        // AppClass.onAppLeft tells the lock service, which then locks the app again on return.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                appLeaves.incrementAndGet();
            }
        }, new IntentFilter("com.eldedex.applock.ACTION_SELF_LOCK"));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theMessageIsSentAsAnEmailWithTheAppAndDeviceAndTheScreenCloses() {
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        find(root, EditText.class).setText("The lock screen is great");
        find(root, Button.class).performClick();

        Intent mail = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("The lock screen is great"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(app.getApplicationInfo().loadLabel(app.getPackageManager())));
        assertTrue(screen.get().isFinishing());
        screen.pause();
        Screens.idle();
        assertEquals(0, appLeaves.get());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        find(root, Button.class).performClick();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertNotNull(find(root, EditText.class).getError());
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void leavingTheScreenOtherwiseIsALeaveOfTheApp() {
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        screen.pause();
        Screens.idle();
        assertEquals(1, appLeaves.get());
    }
}
