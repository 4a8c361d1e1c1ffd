/*
 * Acts as a black, fading trampoline: onCreate stores itself in the static activeInstance and
 * launches the Intent carried in its "a" extra, or finishes at once when that extra is absent. It
 * closes again when a new intent arrives with a "b" extra, when it is restarted without ever
 * having received a new intent, when onExit fires, or when finishActiveInstance is called from
 * elsewhere. Each close path clears activeInstance and plays the fade transition.
 */
package com.eldedex.applock.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.syvano.core.BGNBaseActivity;
import com.eldedex.applock.R;

import java.lang.ref.SoftReference;

import unnamed.ExitListener;
import unnamed.ThemeColors;
import unnamed.WindowHelper;

public class AlphaActivity extends BGNBaseActivity implements ExitListener {
    /**
     * Soft reference to the latest created instance, so static callers can reach it without
     * holding it alive.
     */
    public static SoftReference<AlphaActivity> activeInstance;

    public final boolean animateTransitions = true;
    public final boolean fromHome = false;
    public boolean newIntentEverReceived = false;

    /**
     * Clears the reference before finishing, so a second call finds nothing and does not finish
     * again.
     */
    public static void finishActiveInstance() {
        if (activeInstance != null) {
            AlphaActivity activity = activeInstance.get();
            activeInstance.clear();
            if (activity != null) {
                activity.finishTaskCompat();
            }
        }
    }

    @Override
    public void onExit(boolean upgraded) {
        // Ends the whole task whether or not the user upgraded.
        finishTaskCompat();
    }

    @Override
    public void finish() {
        super.finish();
        Log.i("AlphaActivity", "finish: Called.");
        activeInstance.clear();
        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }

    /**
     * Tries finishAndRemoveTask and falls back to finishAffinity if that call throws.
     */
    public final void finishTaskCompat() {
        try {
            super.finishAndRemoveTask();
        } catch (Exception e) {
            super.finishAffinity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeColors.setWindowBackground(this, Color.BLACK);
        WindowHelper.apply(this);

        activeInstance = new SoftReference<>(this);

        if (getIntent() == null || !getIntent().hasExtra("a")) {
            finish();
        } else {
            Log.i("AlphaActivity", "onCreate: Called.");
            // The "a" extra is read as a Parcelable and started directly as the next activity.
            startActivity(getIntent().getParcelableExtra("a"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activeInstance.clear();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("AlphaActivity", "onNewIntent: Called.");
        // Recorded so onRestart can tell a restart after a new intent from one without.
        newIntentEverReceived = true;
        if (intent != null && intent.hasExtra("b") && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            activeInstance.clear();
            overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // fromHome is always false, so the activity finishes on every restart unless onNewIntent
        // has run at least once.
        if (!fromHome && !newIntentEverReceived) {
            finish();
            return;
        }

        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isFinishing()) {
            activeInstance.clear();
            overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Overridden only to log each transition request after applying it.
        super.overridePendingTransition(enterAnim, exitAnim);
        Log.i("AlphaActivity", "overridePendingTransition: Called.");
    }
}
