/*
 * Shows a blocking screen while the subscription is in account hold, and closes itself once
 * PremiumState no longer reports AccountStatus.ACCOUNT_HOLD. The check runs in onStart and again
 * on each resume through PremiumState.instance.runWhen, guarded by a token from holdTracker that
 * onPause also touches. One button hands the user to subscription management through
 * exitAfterHold, and the other simply dismisses the screen. Back sends the whole task to the
 * background instead of closing the screen.
 */
package com.eldedex.applock.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.core.BGNBaseActivity;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.SubscriptionsBaseActivity;

import unnamed.AccountStatus;
import vg.AccountStatusHelper;
import unnamed.AppSettings;
import unnamed.HoldTracker;
import unnamed.PremiumState;
import unnamed.DimensionUtils;

public class AccountHoldActivity extends SubscriptionsBaseActivity {
    /**
     * Supplies the token that ties each resume's deferred check to that resume; onPause calls
     * pause on it before the activity leaves the foreground.
     */
    public final HoldTracker holdTracker = new HoldTracker();

    @Override
    public String getScreenName() {
        return "account_hold_screen";
    }

    @Override
    public boolean shouldRequestPermissions() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity, so the hold screen stays in place under the task.
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_on_hold);
        setupButtons();
    }

    @Override
    public void onPause() {
        holdTracker.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh token is taken on every resume, and the deferred action runs finishIfNotHeld
        // only while holdTracker.isCurrent still accepts that token.
        final int token = holdTracker.nextToken();
        // The same token check is passed to runWhen as its second argument, next to the action.
        PremiumState.instance.runWhen(() -> {
            if (holdTracker.isCurrent(token)) {
                // Close this activity on resume in case it's been fixed.
                finishIfNotHeld();
            }
        }, () -> holdTracker.isCurrent(token));
    }

    /**
     * Finishes only when the activity is visible, not already finishing or destroyed, and the
     * account state is anything other than ACCOUNT_HOLD.
     */
    public final void finishIfNotHeld() {
        if (!isInForeground() || isFinishing() || isDestroyed() || PremiumState.instance.getAccountState() == AccountStatus.ACCOUNT_HOLD) {
            return;
        }

        finish();
    }

    private void setupButtons() {
        findViewById(R.id.ac_fl_account_on_hold_button).setOnClickListener(view -> {
            // Opens subscription management first, then closes this screen.
            exitAfterHold(AccountHoldActivity.this);
            finish();
        });
        findViewById(R.id.ac_tv_account_on_hold_use_for_free_button).setOnClickListener(view -> AccountHoldActivity.this.finish());

        final LottieAnimationView startAnimationView = findViewById(R.id.startAnimationView);
        final LottieAnimationView loopAnimationView = findViewById(R.id.loopAnimationView);

        // When the intro animation ends, swap it for the looping one.
        startAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener removes itself, so the swap to the loop animation happens only
                // once.
                startAnimationView.removeAnimatorListener(this);
                DimensionUtils.hide(startAnimationView);
                DimensionUtils.show(loopAnimationView);
                loopAnimationView.playAnimation();
            }
        });
    }


    /**
     * Does nothing for a null context; otherwise records the fix request in AppSettings before
     * opening subscription management.
     */
    public static void exitAfterHold(BGNBaseActivity context) {
        if (context == null) {
            return;
        }

        AppSettings.onAccountHoldFixRequested();
        AccountStatusHelper.instance.openSubscriptionManagement(context, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Covers the case where the hold was resolved while the activity was stopped.
        finishIfNotHeld();
    }


}
