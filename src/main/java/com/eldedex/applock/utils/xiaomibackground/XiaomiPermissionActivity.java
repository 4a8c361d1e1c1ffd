/*
 * Activity that hosts a permission request helper and closes when the request succeeds or fails,
 * or after 30 seconds, whichever comes first.
 */
package com.eldedex.applock.utils.xiaomibackground;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.syvano.core.BGNBaseActivity;

import unnamed.PermissionRequestHelper;

public class XiaomiPermissionActivity extends BGNBaseActivity {

    @Override
    public boolean shouldInitializeBillingClient() {
        return false;
    }

    @Override
    public boolean shouldRequestPermissions() {
        return false;
    }

    @Override
    public void finish() {
        // Every closing path, including both listeners and the timeout, goes through here, so the
        // task is removed as well as the activity.
        super.finishAndRemoveTask();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionRequestHelper helper = new PermissionRequestHelper(this);
        helper.setOnSuccessListener(this::finish);
        helper.setOnFailureListener(this::finish);

        // Close the activity after 30 seconds in any case.
        postDelayedToMainThread(this::finish, 30000L);
    }
}
