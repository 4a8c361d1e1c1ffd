/*
 * Lock screen variant with two jobs. On a fresh create it checks in the background whether a
 * migration is needed and, if so, runs package selection. On every start it marks the self lock as
 * bypassed.
 */
package com.eldedex.applock.activities;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import unnamed.MigrationHelper;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.PackageSelectionTask;

public class LauncherLockActivity extends BaseLockActivity {

    public boolean wasLocked = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Application application = this.getApplication();
            CommonUtils.runInBackground(() -> {
                if (MigrationHelper.isMigrationNeeded(application)) {
                    new PackageSelectionTask(application).run(BaseMainActivity::setSelectedPackages);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The pending flag is read first and written back as true when it was set, so it is still
        // set after the bypass flag is stored.
        wasLocked = AppSettings.isLauncherUnlockPending();
        AppSettings.setSelfLockBypassed(true);
        if (wasLocked) {
            AppSettings.setLauncherUnlockPending(true);
        }
    }
}
