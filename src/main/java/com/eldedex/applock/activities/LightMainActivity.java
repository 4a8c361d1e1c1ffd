/*
 * Main screen that sends the home_reach analytics event only until the home-reached flag is
 * stored, and every create stores that flag.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import unnamed.AppSettings;

public class LightMainActivity extends BaseMainActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSettings.isHomeReached()) {
            com.syvano.analytics.Analytics.event(getBgnApplication(), "home_reach").send();
        }
        AppSettings.markHomeReached();
    }
}
