/*
 * Invisible activity that shows an interstitial ad, or opens the premium screen, and then
 * finishes. onCreate turns off SettingsManager, reads a LockMode from extra "a", and continues
 * only when it is restored, when lastLaunchTime is 0, or when at most 1250 ms of elapsedRealtime
 * have passed since it; otherwise it finishes at once. The ad listener finishes the activity when
 * the ad closes or fails.
 */
package com.eldedex.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import unnamed.LockMode;
import unnamed.AdUnitIds;
import unnamed.AdManager;
import unnamed.AdListener;
import unnamed.SettingsManager;
import unnamed.InterstitialHelper;
import unnamed.PremiumState;

public class BaseInterstitialInvisibleActivity extends AppLockerBaseActivity {
    /**
     * Static, measured in elapsedRealtime milliseconds; a value of 0 disables the time window
     * check.
     */
    public static long lastLaunchTime = 0;

    public InterstitialHelper adHelper;
    public LockMode launchMode = LockMode.LOCK_POPUP;
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            finish();
        }

        @Override
        public void onAdFailed(String errorMessage) {
            super.onAdFailed(errorMessage);
            finish();
        }
    };

    /**
     * Every finish, including those triggered by the ad listener, runs without an exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adHelper = new InterstitialHelper(getBgnApplication());

        applyStartupSettings();
        readLaunchMode();

        // For example, with lastLaunchTime at 10000, a create at 11000 continues (≤11250), while a
        // create at 11500 finishes.
        if (savedInstanceState != null || lastLaunchTime == 0 ||
                SystemClock.elapsedRealtime() <= lastLaunchTime + 1250) {
            if (launchMode == LockMode.GET_PREMIUM) {
                PremiumActivity.startFromLockCountPopup(this, true, launchMode.getRedirectSource());
            } else {
                showInterstitial();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean shouldLockOnPause() {
        return false;
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // In premium mode, coming back from the premium screen closes this activity.
        if (launchMode == LockMode.GET_PREMIUM) {
            finish();
        }
    }

    @Override
    public boolean allowsTransitionAnimation() {
        return true;
    }

    @Override
    public boolean usesAppTheme() {
        return false;
    }

    public final void showInterstitial() {
        // Deferred until the activity is resumed. It finishes if no ad is ready or the user is
        // premium. The listener is added before show, so a close or a failure finishes the
        // activity.
        runOrDeferUntilResumed(() -> {
            String unit = AdUnitIds.interstitial();
            if (!AdManager.isAdReady(this, unit) || PremiumState.INSTANCE.isPremium()) {
                finish();
                return;
            }

            AdManager.addListener(unit, adListener);
            adHelper.show(this, unit);
        });
    }

    public final void readLaunchMode() {
        Intent launchIntent = getIntent();

        if (launchIntent != null) {
            // Uses SUGGESTIONS when the extra is missing.
            launchMode = LockMode.fromOrdinal(getIntent().getIntExtra("a",
                    LockMode.SUGGESTIONS.ordinal()));
        }
    }

    public final void applyStartupSettings() {
        SettingsManager.setEnabled(false);
    }
}
