/*
 * Receives PasscodeMailer's outcome for the forgot link and updates the listener's button text.
 * After a successful send it schedules the passcode screen to open through the listener.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.util.Log;

import com.eldedex.applock.R;
import com.eldedex.applock.dialogs.MailDialog;
import com.eldedex.applock.engine.lock.engine3.recovery.PasscodeMailer;

class ForgotPatternMailCallback implements PasscodeMailer.Callback {

    final ForgotPatternListener listener;

    ForgotPatternMailCallback(final ForgotPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the same path as the listener's mail-disabled branch: it opens PasscodeActivity and
     * finishes the lock.
     */
    private void reopenPasscode() {
        listener.onForgotPatternResult(true);
    }

    @Override
    public void onSendComplete() {
        MailDialog.show(listener.activity);
        listener.button.setEnabled(true);
        listener.button.setText(listener.textResId);
    }

    @Override
    public void onSendError(final Throwable t) {
        Log.e("LockActivity", "Error while sending mail.", t);
        // Exceptions from updating the button are swallowed, so the failure is only logged.
        try {
            listener.button.setText(R.string.error_sending);
        } catch (final Exception ignored) {}
    }

    @Override
    public void onSuccess() {
        try {
            listener.button.setText(R.string.passcode_sent);
            // The "passcode sent" text stays on the button until the delayed reopenPasscode runs
            // after the 3000 delay.
            BackgroundExecutor.runDelayed(ForgotPatternMailCallback.this::reopenPasscode, 3000);
        } catch (final Exception ignored) {}
    }
}
