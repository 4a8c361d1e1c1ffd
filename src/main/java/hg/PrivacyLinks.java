package hg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.syvano.analytics.Analytics;

import unnamed.ToastUtils;

/**
 * The privacy policy and the terms of use: their addresses, opened in the browser.
 */
public final class PrivacyLinks {
    public static final PrivacyLinks instance = new PrivacyLinks();

    private static final String POLICY_URL = "https://www.publisher.example/privacy/";
    private static final String TERMS_URL = "https://links.publisher.example/terms/";

    private PrivacyLinks() {
    }

    @NonNull
    public String getPolicyUrl() {
        return POLICY_URL;
    }

    /** Opens the privacy policy and sends the analytics event. */
    public void openPrivacyPolicy(@NonNull Activity activity, @NonNull String event) {
        open(activity, POLICY_URL, event);
    }

    /** Opens the terms of use and sends the analytics event. */
    public void openTermsOfUse(@NonNull Activity activity, @NonNull String event) {
        open(activity, TERMS_URL, event);
    }

    /** Opens the privacy policy for a tap on a link to it and sends the analytics event. */
    public void logClick(@NonNull Activity activity, @NonNull String event) {
        open(activity, POLICY_URL, event);
    }

    private void open(Activity activity, String url, String event) {
        Analytics.event(activity, event).send();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, R.string.no_browser_found);
        }
    }
}
