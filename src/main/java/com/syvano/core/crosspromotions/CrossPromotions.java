package com.syvano.core.crosspromotions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.analytics.Analytics;

/**
 * Opens the store page of a promoted app. A link is the page's address followed by "/" and the
 * campaign it is counted under; the campaign goes to the store as the install referrer.
 */
public final class CrossPromotions {
    private static final String STORE_PACKAGE = "com.android.vending";

    /** Told whether the store page could be opened. */
    public interface OpenListener {
        void onOpened(boolean opened);
    }

    private CrossPromotions() {
    }

    /** Opens the link in the store app, or in any app that shows web pages without one. */
    public static void openLink(@Nullable Activity activity, @NonNull String link, @Nullable OpenListener listener) {
        boolean opened = false;
        if (activity != null) {
            Uri uri = toStoreUri(activity, link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(STORE_PACKAGE);
            try {
                activity.startActivity(intent);
                opened = true;
            } catch (ActivityNotFoundException noStore) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    opened = true;
                } catch (ActivityNotFoundException ignored) {
                    // Nothing on the device shows web pages.
                }
            }
            Analytics.event(activity, "cross_promotion_open")
                    .param("link", uri.getQueryParameter("id") != null ? uri.getQueryParameter("id") : link)
                    .param("opened", String.valueOf(opened))
                    .send();
        }
        if (listener != null) {
            listener.onOpened(opened);
        }
    }

    private static Uri toStoreUri(Activity activity, String link) {
        int slash = link.lastIndexOf('/');
        String page = link;
        String campaign = null;
        if (slash > 0 && link.indexOf('?') >= 0 && slash > link.indexOf('?')) {
            page = link.substring(0, slash);
            campaign = link.substring(slash + 1);
        }
        Uri.Builder builder = Uri.parse(page).buildUpon();
        if (campaign != null && !campaign.isEmpty()) {
            builder.appendQueryParameter("referrer", "utm_source=" + activity.getPackageName()
                    + "&utm_medium=cross_promotion&utm_campaign=" + campaign);
        }
        return builder.build();
    }
}
