package hg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.SetMailActivity;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;
import com.syvano.analytics.Analytics;

import unnamed.AppSettings;

/**
 * Popups that ask the user to protect the lock itself.
 */
public final class ProtectionDialogs {
    private ProtectionDialogs() {
    }

    /**
     * Asks for a recovery e-mail, which lets a forgotten PIN or pattern be reset. "Set e-mail"
     * opens the e-mail screen. The popup is shown once; the listener hears when it closes.
     */
    public static void showEmailPopup(@NonNull Activity activity, @NonNull DialogInterface.OnDismissListener onDismiss) {
        AppSettings.markEmailPopupShown();
        AlertDialogBuilder.create(activity)
                .setTitle(R.string.email_popup_title)
                .setMessage(R.string.email_popup_message)
                .setCancelable(false)
                .setPositiveButton(R.string.email_popup_set, (dialog, which) -> {
                    Analytics.event(activity, "email_popup_set_click").send();
                    activity.startActivity(new Intent(activity, SetMailActivity.class));
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(onDismiss)
                .setAnalyticsEvent("email_popup_view")
                .show();
    }
}
