/*
 * On a referrer broadcast, reads eventPrefix and utmSource from the app's manifest meta-data,
 * starts Analytics once if both are non-empty and it is not yet running, then hands the intent to
 * Analytics.handleReferrer. Without meta-data nothing is done.
 */
package com.syvano.manifest;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.BaseBundle;

import com.syvano.analytics.Analytics;

import unnamed.AppLogger;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info("ReferrerReceiver", "Referrer broadcast received.");

        ApplicationInfo ai = context.getApplicationInfo();
        BaseBundle bundle = ai.metaData;

        if (bundle != null) {
            String eventPrefix = bundle.getString("eventPrefix", "");
            String utmSource = bundle.getString("utmSource", "");

            AppLogger.debug("ReferrerReceiver", "Event key: " + eventPrefix);

            // The application context must be an Application for the cast below; an already
            // initialized Analytics is left alone.
            if (!eventPrefix.isEmpty() && !utmSource.isEmpty() &&
                    !Analytics.isInitialized() &&
                    context.getApplicationContext() instanceof Application) {
                AppLogger.info("ReferrerReceiver", "BGNAnalytics initialize called.");
                Analytics.initialize((Application) context.getApplicationContext(),
                        eventPrefix, utmSource).start();
            } else {
                AppLogger.warn("ReferrerReceiver", "BGNAnalytics initialize skipped. Data:\n" +
                        "Event key empty: " + eventPrefix.isEmpty() +
                        "utmSource empty: " + utmSource.isEmpty() +
                        ", BGNAnalytics initialized: " + Analytics.isInitialized());
            }

            // Runs whether or not initialization happened above, but only when meta-data exists.
            Analytics.handleReferrer(context, intent);
        }
    }
}
