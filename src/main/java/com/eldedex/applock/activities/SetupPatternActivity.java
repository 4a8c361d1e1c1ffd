/*
 * Runs a two-stage pattern setup. A first pattern of at least four dots is encoded into
 * recordedPattern, then the user must draw it again. isVerifying switches onPatternDetected
 * between the two stages. A match saves the pattern on a background thread and opens the main
 * activity, while a mismatch or a short pattern shows the fail colour and schedules resetRunnable.
 * Both fields survive recreation through the instance state, and back during confirmation restarts
 * creation instead of leaving.
 */
package com.eldedex.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.views.IndicatorLayout;
import com.eldedex.applock.views.LockPatternView;

import java.util.List;

import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.PatternUtils;
import unnamed.DelayedAction;
import unnamed.ThemeColors;

public class SetupPatternActivity extends AppLockerBaseActivity implements LockPatternView.OnPatternListener {
    public LockPatternView patternView;
    public TextView indicatorText;
    public IndicatorLayout indicatorLayout;
    public String recordedPattern = "";
    public boolean isVerifying = false;
    /**
     * One shared instance, so the Runnable that showError posts is the same object the reset and
     * stage-change paths cancel.
     */
    public final Runnable resetRunnable = () -> resetPattern(true);
    /**
     * Follows the current stage; it is used for analytics screen views.
     */
    public String screenName = "pattern_create_screen";

    public SetupPatternActivity() {
        // Tracker reporting the current screen name; no reference to it is kept here.
        new DelayedAction(this) {
            @Override
            public void onRun() {
                // Reads screenName when it runs, so it reports whichever stage is current at that
                // moment.
                Analytics.screenView(SetupPatternActivity.this,
                        SetupPatternActivity.this.screenName, true);
            }
        };
    }

    @Override
    public void onPatternStart() {
        // A new stroke cancels any pending error reset and restores the accent colour. It does not
        // clear the view, which is already drawing the new stroke.
        resetPattern(false);
        indicatorText.setText(R.string.alp_42447968_msg_release_finger_when_done);
    }

    @Override
    public void onPatternCleared() {
        updateIndicatorText();
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (isVerifying) {
            String verifyEncoded = PatternUtils.patternToString(pattern);
            // The confirmation is encoded the same way and compared as strings with the recorded
            // first pattern.
            if (CommonUtils.isSamePattern(verifyEncoded, recordedPattern)) {
                Analytics.event(this, "pattern_verify").send();
                // The listener is detached and the view cleared before saving, so further drawing
                // cannot reach this method while the save runs.
                patternView.setOnPatternListener(null);
                patternView.clearPattern();
                CommonUtils.runInBackground(() -> {
                    AppSettings.setPattern(PatternUtils.patternToString(pattern));
                    // Navigation is posted back to the main thread only after the pattern has been
                    // stored.
                    postToMainThread(this::openMainScreen);
                });
            } else {
                showError();
                indicatorText.setText(R.string.try_again);
            }
            return;
        }

        // Checked only in the create stage. For example, a three-dot pattern shows the four-dot
        // message and the stage stays at create.
        if (pattern.size() < 4) {
            showError();
            indicatorText.setText(R.string.connect_at_least_four_dots);
            return;
        }

        // The pattern is stored before the stage flips, so confirmation always has a recorded
        // pattern to compare against.
        recordedPattern = PatternUtils.patternToString(pattern);
        isVerifying = true;
        Analytics.event(this, "pattern_create").send();
        startVerification();
    }

    private void attachPatternListener() {
        patternView.setOnPatternListener(this);
    }

    private void bindViews() {
        patternView = findViewById(R.id.lockPatternView);
        indicatorText = findViewById(R.id.indicatorTextView);
        indicatorLayout = findViewById(R.id.indicatorLayout);
    }

    private void startVerification() {
        indicatorLayout.advance();
        // The accepted first pattern stays visible for 200 ms before it is cleared.
        postDelayedToMainThread(() -> patternView.clearPattern(), 200L);
        updateIndicatorText();
        // Cancels an error reset left pending from the create stage, so it cannot fire after the
        // switch.
        cancelMainThreadCallback(resetRunnable);
        applyAccentColor(ThemeColors.getAccentColor());
        screenName = "pattern_verify_screen";
        Analytics.screenView(this, screenName, true);
    }

    public final void resetPattern(boolean clear) {
        cancelMainThreadCallback(resetRunnable);
        applyAccentColor(ThemeColors.getAccentColor());
        updateIndicatorText();
        if (clear) {
            patternView.clearPattern();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithInsets(R.layout.activity_setup_pattern, true);
        bindViews();
        attachPatternListener();
        restoreState(savedInstanceState);
        updateIndicatorText();
    }

    public final void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // The defaults give a fresh create stage when the keys are missing.
        recordedPattern = savedInstanceState.getString("recordedPattern", "");
        isVerifying = savedInstanceState.getBoolean("isVerifying", false);
        // Only the indicator step and screen name are restored here; onCreate updates the text
        // afterwards.
        if (isVerifying) {
            indicatorLayout.advance();
            screenName = "pattern_verify_screen";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("recordedPattern", recordedPattern);
        outState.putBoolean("isVerifying", isVerifying);
    }

    @Override
    public void onFinishing() {
        super.onFinishing();
        // Pattern events arriving while finishing are dropped; onDestroy detaches again.
        patternView.setOnPatternListener(null);
    }

    public final void applyAccentColor(int color) {
        patternView.setPrimaryColor(color);
        indicatorText.setTextColor(color);
    }

    public final void showError() {
        // The fail colour comes from a theme attribute. After 2.5 s resetRunnable restores the
        // accent colour and clears the drawn pattern.
        applyAccentColor(ThemeColors.resolveColor(this, R.attr.themedFailTextColor));
        postDelayedToMainThread(resetRunnable, 2500L);
    }

    public final void openMainScreen() {
        Intent intent = new Intent(this, ThemeColors.getMainActivityClass());
        // CLEAR_TOP with SINGLE_TOP reuses an existing main activity instance and removes the
        // screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public final void updateIndicatorText() {
        if (isVerifying) {
            indicatorText.setText(R.string.draw_pattern_again_to_confirm);
        } else {
            indicatorText.setText(R.string.draw_an_unlock_pattern);
        }
    }

    @Override
    public void onBackPressed() {
        if (isVerifying) {
            restartCreation();
            return;
        }
        super.onBackPressed();
    }

    public final void restartCreation() {
        // Returns every piece of stage state to its initial values, matching the field defaults,
        // and reports the create screen again.
        recordedPattern = "";
        isVerifying = false;
        indicatorLayout.reset();
        patternView.clearPattern();
        updateIndicatorText();
        cancelMainThreadCallback(resetRunnable);
        applyAccentColor(ThemeColors.getAccentColor());
        screenName = "pattern_create_screen";
        Analytics.screenView(this, screenName, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        patternView.setOnPatternListener(null);
    }
}
