package com.eldedex.applock.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.willy.ratingbar.BaseRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import hg.RatingHelper;
import unnamed.AppSettings;

/**
 * The rating prompts (a good rating goes to the store page, a poor one to feedback) and the feedback
 * screen: the message goes out as an e-mail; leaving for the mail app is no leave of the app.
 */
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

    /** The screen a feature opens, with its star rating card rated by a tap on the given star; returns what it opened. */
    private Intent rateCard(int stars) {
        Screens.checkDeclared();
        Intent intent = new Intent(app, FeatureOpenedActivity.class)
                .putExtra("message_id", R.string.suggestion_intruder_selfie_title)
                .putExtra("feature_prefix", "intruder_selfie");
        Activity screen = Robolectric.buildActivity(FeatureOpenedActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        BaseRatingBar bar = list.getChildAt(1).findViewById(R.id.ratingBar);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.1f) / 5;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(touch);
            touch.recycle();
        }
        assertEquals(stars, bar.getRating(), 0.001f);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aPoorStarRatingOpensFeedbackToSupportAndAGoodOneTheStorePage() {
        Intent poor = rateCard(2);
        assertEquals(FeedbackActivity.class.getName(), poor.getComponent().getClassName());
        assertTrue(AppSettings.isRatingDone());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, poor).setup().get();
        View root = feedback.getWindow().getDecorView();
        find(root, EditText.class).setText("The pattern is hard to draw");
        find(root, Button.class).performClick();
        assertArrayEquals(new String[]{app.getString(R.string.support_mail_address)},
                shadowOf(feedback).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));

        Intent good = rateCard(5);
        assertEquals(Intent.ACTION_VIEW, good.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), good.getDataString());
    }

    /** The rating dialog as a rating card of the app opens it; taps the button and returns what it opened. */
    private static Intent answerRateDialog(FragmentActivity screen, int button) {
        RatingHelper.showRating(screen, "test_card", "rate", -1f);
        Screens.idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BGNRateDialog");
        dialog.requireView().findViewById(button).performClick();
        Screens.idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theRateDialogSendsALikeToTheStoreAndANoNowhere() {
        Screens.checkDeclared();
        FragmentActivity screen = Robolectric.buildActivity(FeatureOpenedActivity.class, new Intent(app, FeatureOpenedActivity.class)
                .putExtra("message_id", R.string.suggestion_intruder_selfie_title)).setup().get();
        shadowOf(screen).clearNextStartedActivities();
        assertFalse(AppSettings.isRatingDone());

        assertNull(answerRateDialog(screen, R.id.com_valsalor_analyticsmodule_rateus_no_button));
        assertTrue(AppSettings.isRatingDone());
        Intent store = answerRateDialog(screen, R.id.com_valsalor_analyticsmodule_rateus_like_it_button);
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}
