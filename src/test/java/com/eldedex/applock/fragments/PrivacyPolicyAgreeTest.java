package com.eldedex.applock.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unnamed.ThemeColors;

/** The consent screen's "I agree" starts the ANR watchdog on its screen and the Embrace SDK. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyAgreeTest {

    private static boolean watchdogRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("ANR-Watchdog") && t.isAlive());
    }

    @Test
    public void agreeingAttachesTheWatchdogToTheScreenAndStartsEmbrace() {
        Screens.waitFor(() -> !watchdogRunning());
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(ThemeColors.getThemeRes());
        AppCompatActivity host = controller.setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PrivacyPolicyFragment(), "consent").commitNow();
        Screens.waitFor(() -> Screens.visibleTexts(host).contains("Continue"));
        Screens.tap(host, "Continue");

        // The disclosure is shown as frames are drawn; its button waits until the text was read.
        View screen = host.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        Screens.waitFor(() -> {
            screen.draw(canvas);
            return Screens.visibleTexts(host).contains("I agree") && host.findViewById(R.id.permit_button).isEnabled();
        });
        assertFalse(watchdogRunning());
        Screens.tap(host, "I agree");

        assertNull(host.getSupportFragmentManager().findFragmentByTag("consent"));
        assertTrue(watchdogRunning());
        assertTrue(ShadowLog.getLogsForTag("Embrace").stream().anyMatch(log -> log.msg.startsWith("started")));

        // The watchdog ends with the screen it watches.
        host.finish();
        Screens.waitFor(() -> !watchdogRunning());
        assertFalse(watchdogRunning());
    }
}
