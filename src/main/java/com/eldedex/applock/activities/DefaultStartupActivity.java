/*
 * Startup activity that reports an empty activity name.
 */
package com.eldedex.applock.activities;

public class DefaultStartupActivity extends StartUpActivity {

    @Override
    public String getActivityName() {
        return "";
    }
}
