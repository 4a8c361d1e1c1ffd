/*
 * Checks a drawn unlock pattern against the stored one. The comparison and state update run in the
 * background, and the result is handled on the main thread. A match logs and runs the unlock
 * screen. A mismatch reports a wrong attempt, shows the forgot-password view on the third miss,
 * shakes one visible view and sends an analytics event. The pattern view is cleared after either
 * outcome.
 */
package com.eldedex.applock.engine.lock.engine3;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvano.analytics.Analytics;
import com.eldedex.applock.views.LockPatternView;

import java.util.List;

import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.LockLogTags;
import unnamed.LockEvents;
import unnamed.UnlockMethod;
import unnamed.PatternUtils;

public class PatternInputListener implements LockPatternView.OnPatternListener {

    public final LockService service;
    /**
     * Counts mismatches for this listener's lifetime and is never reset here, so the
     * forgot-password view appears only when the count reaches exactly 3, not on the sixth miss.
     */
    public int wrongAttempts = 0;

    public PatternInputListener(LockService boundService) {
        service = boundService;
        wrongAttempts = 0;
    }

    @Override
    public void onPatternStart() {
        // unused
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // Input is ignored while an unlock is already running.
        if (LockService.isUnlockInProgress(service))
            return;

        CommonUtils.runInBackground(() -> {
            String inputPattern = new String(PatternUtils.patternToString(pattern).toCharArray());
            boolean unlockSuccess = AppSettings.getPattern().equals(inputPattern);
            // The state is set to PATTERN_VIEW before the result is handled, so a wrong attempt
            // reports that state.
            LockService.setLockState(service, UnlockMethod.PATTERN_VIEW);
            CommonUtils.runOnMainThread(() -> {
                if (unlockSuccess) {
                    LockService.logRemoveView(service,"lockPatternView, true", LockService.getLastPackageName(service), LockLogTags.DEFAULT_SOURCE);
                    LockService.runUnlockScreen(service, true);
                } else {
                    LockEvents.notifyWrongAttempt(service, LockService.getLockState(service));
                    wrongAttempts++;
                    if (wrongAttempts == 3) {
                        Analytics.event(service, "forget_password_popup_view").send();
                        LockService.getForgotPasswordView(service).showYourself();
                    }
                    // Only one view is shaken: the app info layout when the app icon is visible,
                    // else the fingerprint layout when it is visible, else the pattern view
                    // itself.
                    if (DimensionUtils.isVisible(LockService.getAppIconView(service))) {
                        try {
                            YoYo.with(Techniques.Swing)
                                    .duration(500)
                                    .playOn(LockService.getAppInfoLayoutFor(service));
                        } catch (Exception ignored) { }
                    } else {
                        boolean fingerprintVisible = DimensionUtils.isVisible(LockService.getFingerprintLayout(service));
                        try {
                            if (fingerprintVisible) {
                                YoYo.with(Techniques.Swing)
                                        .duration(500)
                                        .playOn(LockService.getFingerprintLayout(service));
                            } else {
                                YoYo.with(Techniques.Swing)
                                        .duration(500)
                                        .playOn(LockService.getPatternView(service));
                            }
                        } catch (Exception ignored) { }
                    }

                    // This event is sent on every mismatch, separately from the popup event on the
                    // third one.
                    Analytics.event(service, LockLogTags.DEFAULT_EVENT).send();
                }
                // Runs after both outcomes, with a null check, so the next attempt starts from an
                // empty grid.
                if (LockService.getPatternView(service) != null)
                    LockService.getPatternView(service).clearPattern();
            });
        });
    }

    @Override
    public void onPatternCleared() {
        // unused
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        // unused
    }
}
