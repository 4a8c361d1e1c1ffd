/*
 * Main screen variant that sends a home_reach analytics event only while it is not yet recorded as
 * sent, then marks the home screen visited.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;

import com.syvano.analytics.Analytics;

import ue.AppPreferences;

public class DarkMainActivity extends BaseMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AppPreferences.isHomeReachSent()) {
            Analytics.event(getBgnApp(), "home_reach").send();
        }
        AppPreferences.markHomeVisited();
    }
}
