/*
 * Opens the feedback screen with the app's theme and locale applied. It tells the application when
 * the user leaves the screen, but not when the screen pauses because it opened another activity
 * itself.
 */
package com.eldedex.applock.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eldedex.applock.AppClass;
import unnamed.ThemeColors;
import unnamed.LocaleHelper;

public class FeedbackActivity extends com.syvano.easyfeedback.FeedbackActivity {

    // Set when this activity starts another one, so that pausing for it is not reported to the app.
    private boolean startedActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, so that views built during creation use it.
        setTheme(ThemeColors.getThemeRes());
        ThemeColors.initTheme();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The app is only told about leaving when its Application object is an AppClass; otherwise
        // the pause is ignored.
        if (!startedActivity && getApplication() instanceof AppClass) {
            ((AppClass) getApplication()).onAppLeft();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag on return, so a later pause counts as leaving again.
        startedActivity = false;
    }

    @Override
    public void startActivity(Intent intent) {
        startedActivity = true;
        super.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
}
