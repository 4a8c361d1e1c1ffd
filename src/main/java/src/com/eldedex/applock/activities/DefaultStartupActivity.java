package com.eldedex.applock.activities;

/**
 * A StartUpActivity whose only change is an empty screen name.
 */
public class DefaultStartupActivity extends StartUpActivity {
    @Override
    public String getScreenName() {
        return "";
    }
}
