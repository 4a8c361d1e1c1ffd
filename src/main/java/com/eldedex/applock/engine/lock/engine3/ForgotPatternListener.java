/*
 * Handles taps on the lock screen's "forgot" link and picks one of three outcomes. If a recovery
 * email is set and passcode mail is enabled, it mails a passcode through PasscodeMailer, and
 * ForgotPatternMailCallback reports back. If a recovery email is set but mail is off, it opens
 * PasscodeActivity. Otherwise it turns a pattern lock into PIN entry so the PIN can authorise a
 * pattern reset. It works directly on LockActivity's resetPatternPending and lockType fields.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.PasscodeActivity;
import unnamed.AppSettings;
import com.eldedex.applock.engine.lock.engine3.recovery.PasscodeMailer;

class ForgotPatternListener implements View.OnClickListener {

    final LockActivity activity;
    final TextView button;
    /**
     * Resource id of the link's normal text, so the mail callback can restore it after sending.
     */
    final int textResId;
    final String packageName;

    ForgotPatternListener(final LockActivity activity, final TextView button, final int textResId, final String packageName) {
        this.activity = activity;
        this.button = button;
        this.textResId = textResId;
        this.packageName = packageName;
    }

    /**
     * With showPasscode true, opens PasscodeActivity for the locked package. With false, a pattern
     * lock whose stored PIN is not "0" is rebuilt as PIN entry. With false on a PIN lock, or when
     * the PIN is "0", only the event is logged. Example: false, PIN "1234", lockType
     * "pattern_lock" makes every condition false and takes the else branch.
     */
    final void onForgotPatternResult(final boolean showPasscode) {
        if (showPasscode || AppSettings.getPin().equals("0") || !activity.lockType.equals("pattern_lock")) {
            if (showPasscode) {
                // Set before the lock finishes, so LockActivity.onPause does not relaunch the lock
                // for this finish that has no unlock.
                LockActivity.skipNextRestart = true;
                final Intent intent = new Intent(activity, PasscodeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("com.eldedex.applock.PACKAGE_EXTRA", packageName);
                activity.startActivity(intent);
                // When unlockAndFinish has already run, the activity is already finishing.
                if (!activity.unlockFinished)
                    activity.finish();
            }
        } else {
            activity.resetPatternPending = true;
            // setupLockView chooses its layout and input from lockType, so "pin_lock" is set only
            // for the rebuild. Afterwards the screen holds a PinView while lockType reads
            // "pattern_lock" again.
            activity.lockType = "pin_lock";
            activity.setupLockView();
            activity.lockType = "pattern_lock";
        }
        activity.logEvent("LockScreen_forget_pattern_click").send();
    }

    @Override
    public void onClick(final View v) {
        // Set for pattern locks before any branch, so the mail paths also leave it set.
        if (activity.lockType.equals("pattern_lock")) activity.resetPatternPending = true;
        final boolean mailEnabled = !AppSettings.getRecoveryEmail().isEmpty();
        if (mailEnabled) {
            final boolean showPasscode = AppSettings.isPasscodeMailEnabled();
            if (showPasscode) {
                // The button stays disabled with the sending text until the callback restores it,
                // which blocks repeated sends.
                button.setText(R.string.sending_passcode);
                button.setEnabled(false);
                PasscodeMailer.send(activity, new ForgotPatternMailCallback(ForgotPatternListener.this));
            } else
                onForgotPatternResult(true);
        } else
            onForgotPatternResult(false);
    }
}
