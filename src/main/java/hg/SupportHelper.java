package hg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import unnamed.ToastUtils;

/**
 * Writes to support: opens the mail app with the support address and the app and device details
 * filled in.
 */
public final class SupportHelper {
    private SupportHelper() {
    }

    public static void contactSupport(@NonNull Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        String subject = activity.getString(R.string.support_mail_subject, activity.getString(R.string.app_name));
        String body = "\n\n----\n" + activity.getString(R.string.app_name) + " " + version
                + "\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.support_mail_address)})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, R.string.no_mail_app_found);
        }
    }
}
