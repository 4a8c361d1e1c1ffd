/*
 * Full-screen lock activity that applies the themed background, turns the master lock back on and,
 * once setup is done, asks ServiceController to check and start the lock service. When opened from
 * a shortcut, the "from_shortcut" extra names a package that is launched after the user unlocks.
 */
package com.eldedex.applock.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.AppSettings;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;
import unnamed.ThemeColors;

public class AppLockActivity extends BaseLockActivity {
    @Nullable
    public String shortcutPackage;

    @Override
    public boolean allowsTransitionAnimation() {
        return true;
    }

    @Override
    public boolean usesAppTheme() {
        return true;
    }

    @Override
    public void onFinishing() {
        super.onFinishing();

        // Launches only when a package was given and the base class marks the unlock as done by
        // the user.
        if (shortcutPackage != null && unlockedByUser) {
            PackageManager pm = getPackageManager();
            Intent i = pm.getLaunchIntentForPackage(shortcutPackage);
            // Packages without a launch intent are skipped, and a SecurityException on launch is
            // printed instead of thrown.
            if (i != null) {
                try {
                    startActivity(i);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shortcutPackage = getIntent().getStringExtra("from_shortcut");

        int color = ThemeColors.resolveColor(ThemeColors.wrap(this), R.attr.themedBackgroundColor);
        ThemeColors.setWindowBackground(this, color);

        AppPrefs.initialize(this);
        AppSettings.setMasterLockDisabled(false);

        if (AppSettings.isSetupCompleted()) {
            // Skipped before setup is completed, so the service is not started while the app is
            // still being set up.
            ServiceController.checkAndStartService(this, false, true);
        }
    }
}
