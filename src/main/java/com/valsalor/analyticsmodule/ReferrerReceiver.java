/*
 * Handles the referrer broadcast by reading "eventPrefix" and "utmSource" from the app's manifest
 * meta-data. When both are non-empty and the tracker is not yet initialized, it configures and
 * starts AnalyticsTracker, then passes the intent to AnalyticsTracker.handleReferrer. With no
 * meta-data at all, nothing is done, not even referrer handling.
 */
package com.valsalor.analyticsmodule;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Referrer receiver to track campaign data.
 */
@SuppressWarnings("ALL")
public class ReferrerReceiver extends BroadcastReceiver {

    /**
     * Initializes {@link AnalyticsTracker} from the app's meta-data if needed and passes the referrer intent to it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("ReferrerReceiver", "Referrer broadcast received.");
        // Read the app's meta-data
        Bundle extras = context.getApplicationInfo().metaData;
        if (extras != null) {
            String eventKey = extras.getString("eventPrefix", "");
            String utmSource = extras.getString("utmSource", "");

            Logger.i("ReferrerReceiver", "Event key: " + eventKey);
            // configure takes an Application, so any other application context skips
            // initialization. A tracker that is already initialized is not configured again.
            if (!eventKey.isEmpty() && !utmSource.isEmpty() && !AnalyticsTracker.isInitialized()
                    && context.getApplicationContext() instanceof Application) {
                Logger.d("ReferrerReceiver", "BGNAnalytics initialize called.");
                AnalyticsTracker.configure((Application) context.getApplicationContext(), eventKey, utmSource)
                        .start();
            } else {
                Logger.w("ReferrerReceiver", "BGNAnalytics initialize skipped. Data:\n" + "Event key empty: " + eventKey.isEmpty() + "utmSource empty: " + utmSource.isEmpty() + ", BGNAnalytics initialized: " + AnalyticsTracker.isInitialized());
            }

            // Runs whether or not initialization happened, so the referrer is still passed on when
            // the tracker was already running.
            AnalyticsTracker.handleReferrer(context, intent);
        }
    }
}
