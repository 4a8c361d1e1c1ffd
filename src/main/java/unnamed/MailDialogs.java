package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.PasscodeActivity;

/**
 * The "reset your password" popup: with a recovery address it offers to e-mail a passcode (and
 * then opens the passcode screen), without one it offers to set the address.
 */
public final class MailDialogs {

    private MailDialogs() {
    }

    /** Shows the popup; {@code onDismiss} runs when it closes, whatever was chosen. */
    public static void showPopup(@NonNull Activity activity, @NonNull DialogInterface.OnDismissListener onDismiss) {
        final Context app = activity.getApplicationContext();
        final String address = AppSettings.getRecoveryEmail();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.reset_password_title)
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(onDismiss);
        if (address.isEmpty()) {
            builder.setMessage(R.string.reset_password_no_email)
                    .setPositiveButton(R.string.set_recovery_email,
                            (dialog, which) -> RecoverySetup.open(app, "forget_password_mail_popup"));
        } else if (!AppSettings.canSendEmail()) {
            // A passcode was mailed a moment ago and is still good: it only needs entering.
            builder.setMessage(activity.getString(R.string.reset_password_passcode_waiting, address))
                    .setPositiveButton(R.string.forgot_password_enter_passcode,
                            (dialog, which) -> PasscodeActivity.launch(app, "forget_password_mail_popup"));
        } else {
            builder.setMessage(activity.getString(R.string.reset_password_send_passcode, address))
                    .setPositiveButton(R.string.send_passcode, (dialog, which) -> {
                        ToastUtils.show(app, R.string.sending_email);
                        MailSender.send(app, new MailSender.Callback() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.show(app, R.string.mail_sent);
                                PasscodeActivity.launch(app, "forget_password_mail_popup");
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                AppLogger.error("MailDialogs", "Error while sending mail.", error);
                                ToastUtils.showErrorToast(app, app.getString(R.string.mail_cannot_be_sent));
                            }
                        });
                    });
        }
        builder.show();
    }
}
