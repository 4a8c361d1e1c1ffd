/*
 * Short-lived activity that skips the base activity's billing and permission setup, synchronously
 * broadcasts that it was created, and closes at once.
 */
package com.eldedex.applock.utils.xiaomibackground;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvano.core.BGNBaseActivity;

public class XiaomiControllerActivity extends BGNBaseActivity {

    @Override
    public boolean shouldInitializeBillingClient() {
        return false;
    }

    @Override
    public boolean shouldRequestPermissions() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // sendBroadcastSync runs the local receivers before finish() is reached, so listeners
        // react while the activity still exists.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcastSync(new Intent("activity_created_action"));
        finish();
    }
}
