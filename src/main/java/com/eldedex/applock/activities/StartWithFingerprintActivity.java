/*
 * Lock-screen activity that closes itself in three cases: when it gets a local broadcast with
 * action com.eldedex.applock.KILL_ACTION, when the user leaves it, or when it comes back from the
 * stopped state. The receiver is registered in onCreate. receiverRegistered records whether it is
 * still registered, so each exit path unregisters it at most once.
 */
package com.eldedex.applock.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldedex.applock.activities.BaseLockActivity;

public class StartWithFingerprintActivity extends BaseLockActivity {
    private boolean receiverRegistered = false;

    private BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Avoids a second finish call when the activity is already closing.
            if (!isFinishing()) {
                finish();
            }
            // The receiver unregisters itself after its first broadcast, so later kill broadcasts
            // no longer reach this instance.
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver, new IntentFilter("com.eldedex.applock.KILL_ACTION"));
        receiverRegistered = true;
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
        }
        receiverRegistered = false;
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Any return from the stopped state closes the activity, so each instance is shown only
        // once.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
        }
        receiverRegistered = false;
    }
}
