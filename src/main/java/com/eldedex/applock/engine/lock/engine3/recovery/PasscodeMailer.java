package com.eldedex.applock.engine.lock.engine3.recovery;

import android.content.Context;

import androidx.annotation.NonNull;

import unnamed.MailSender;

/** Mails a recovery passcode from LockActivity (see MailSender). */
public final class PasscodeMailer {
    private PasscodeMailer() {
    }

    /** Results of {@link #send}, all on the main thread. */
    public interface Callback extends MailSender.Callback {
        /** Nothing was sent: the device is offline. */
        void onSendComplete();

        void onSendError(Throwable error);

        @Override
        default void onNotSent() {
            onSendComplete();
        }

        @Override
        default void onFailure(Throwable error) {
            onSendError(error);
        }
    }

    public static void send(@NonNull Context context, @NonNull Callback callback) {
        MailSender.send(context, callback);
    }
}
