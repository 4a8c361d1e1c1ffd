package com.eldedex.applock.activities;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import unnamed.MigrationHelper;
import unnamed.SettingsManager;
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

        wasLocked = SettingsManager.readLockState();
        SettingsManager.writeSkipLock(true);
        if (wasLocked) {
            SettingsManager.lockAppNow();
        }
    }
}
