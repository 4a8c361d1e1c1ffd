package vg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import unnamed.ToastUtils;

/**
 * Sends the user to the store's subscription page, where a paused, failing or held subscription
 * is fixed.
 */
public final class AccountStatusHelper {
    public static final AccountStatusHelper instance = new AccountStatusHelper();

    private AccountStatusHelper() {
    }

    /** Opens the store's subscriptions of this app; with {@code newTask} in the store's own task. */
    public void openSubscriptionManagement(@NonNull Activity activity, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName()));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, R.string.no_browser_found);
        }
    }
}
