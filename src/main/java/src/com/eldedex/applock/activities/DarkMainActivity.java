/*
 * On each creation, sends a "home_reach" analytics event only if home was not reached before, then
 * records that it has been reached, so the event fires once.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.syvano.analytics.Analytics;

import unnamed.AppSettings;

public class DarkMainActivity extends BaseMainActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSettings.isHomeReached()) {
            Analytics.event(getBgnApplication(), "home_reach").send();
        }
        AppSettings.markHomeReached();
    }
}
