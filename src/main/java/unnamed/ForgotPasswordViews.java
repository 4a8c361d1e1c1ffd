package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.eldedex.applock.utils.alertdialog.DialogBuilder;
import com.eldedex.applock.utils.alertdialog.YesNoLayoutView;

/**
 * The "forgot password?" panel a lock screen shows after repeated wrong attempts: one button opens
 * the passcode screen (for a code e-mailed to the recovery address), the other the recovery e-mail
 * setup. The panel is created hidden; the lock screen adds it to its forgotPasswordLayout and shows
 * it with showYourself().
 */
public final class ForgotPasswordViews {

    private ForgotPasswordViews() {
    }

    /**
     * @param parent the view group whose layout params (and theme) the panel takes; it is not
     *               added to it
     */
    @NonNull
    public static YesNoLayoutView create(@NonNull Context context, @NonNull ViewGroup parent,
                                         @NonNull Runnable openPasscode, @NonNull Runnable openRecovery) {
        Context themed = parent.getContext() != null ? parent.getContext() : context;
        YesNoLayoutView view = (YesNoLayoutView) LayoutInflater.from(themed)
                .inflate(R.layout.forgot_password_view, parent, false);

        DialogBuilder.DialogOptions options = new DialogBuilder.DialogOptions();
        options.title = themed.getString(R.string.forgot_password_title);
        options.message = themed.getString(R.string.forgot_password_message);
        options.positiveText = themed.getString(R.string.forgot_password_enter_passcode);
        options.negativeText = themed.getString(R.string.forgot_password_recovery_mail);
        // The panel is its own DialogInterface; it fades out before the chosen screen opens.
        options.positiveButtonListener = (dialog, which) -> {
            ((YesNoLayoutView) dialog).hideYourself();
            openPasscode.run();
        };
        options.negativeButtonListener = (dialog, which) -> {
            ((YesNoLayoutView) dialog).hideYourself();
            openRecovery.run();
        };
        options.autoDismissPositive = false;
        options.autoDismissNegative = false;
        options.cancelable = true;
        view.setTo(options);
        return view;
    }
}
