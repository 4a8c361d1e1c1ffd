package mail;

import android.content.Context;

import androidx.annotation.NonNull;

/** The recovery passcode mail (unnamed.MailSender), for callbacks that name the offline case "sent". */
public final class MailSender {
    private MailSender() {
    }

    /** Results of {@link #send}, all on the main thread. */
    public interface Callback extends unnamed.MailSender.Callback {
        /** Nothing was sent: the device is offline. */
        void onSent();

        @Override
        default void onNotSent() {
            onSent();
        }
    }

    public static void send(@NonNull Context context, @NonNull Callback callback) {
        unnamed.MailSender.send(context, callback);
    }
}
