/*
 * Receives the result of the recovery mail sent from the forgot-password listener and reports it
 * in that listener's message view. With no connection, a notice is shown that reverts to the
 * original message and re-enables the view after four seconds. A failure is logged and shown. A
 * success shows a redirect notice and, two seconds later, asks the listener to run recovery with
 * an email.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.util.Log;
import android.widget.TextView;

import com.eldedex.applock.R;

import unnamed.MailSender;
import unnamed.ViewAttachHelper;

public class EmailSendCallback implements MailSender.Callback {

    public final ForgotPasswordClickListener outer;

    public EmailSendCallback(ForgotPasswordClickListener wrapping) {
        outer = wrapping;
    }

    @Override
    public void onNotSent() {
        try {
            outer.messageView.setText(R.string.please_check_internet_connection);
            // The view and message id are copied into locals that the delayed task captures.
            TextView callbackView = outer.messageView;
            int resetMessage = outer.messageResId;
            DelayedRunner.postDelayed(() -> {
                try {
                    callbackView.setText(resetMessage);
                    // This is the only path here that re-enables the view the click listener
                    // disabled while sending.
                    callbackView.setEnabled(true);
                } catch (Exception ignored) { }
            }, 4000L);
        } catch (Exception ignored) { }
    }

    @Override
    public void onFailure(Throwable err) {
        Log.e("AL-LockService", "Error while sending mail.", err);
        try {
            outer.messageView.setText(R.string.mail_cannot_be_sent);
        } catch (Exception ignored) { }
    }

    @Override
    public void onSuccess() {
        // Nothing is shown or dispatched when the overlay container is missing or detached from
        // its window.
        if (LockService.getOverlayContainer(outer.service) == null) {
            return;
        }

        if (!ViewAttachHelper.isAttached(LockService.getOverlayContainer(outer.service))) {
            return;
        }

        try {
            outer.messageView.setText(R.string.email_sent_redirecting);
            // If posting the delayed task fails, recovery is dispatched at once, but only when the
            // service reports running on the main thread.
            if (!DelayedRunner.postDelayed(() -> ForgotPasswordClickListener.dispatchResult(outer, true), 2000L))
                if (LockService.isServiceOnMainThread(outer.service))
                    ForgotPasswordClickListener.dispatchResult(outer, true);
        } catch (Exception ignored) { }
    }
}
