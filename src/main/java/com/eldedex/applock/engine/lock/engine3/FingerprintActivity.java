/*
 * Binds to LockService when created or handed a new intent, and registers itself as that service's
 * lock-state listener. It finishes itself once the service reports the lock was dismissed. A
 * static flag tells other code whether an instance is showing; binding, start and resume set it,
 * and onDestroy clears it. Any touch on the activity files a non-fatal report and closes it.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;
import com.eldedex.applock.activities.BaseLockActivity;
import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;

public class FingerprintActivity extends BaseLockActivity implements LockService.LockStateListener {

    /**
     * Only onDestroy sets this to false, so it stays true while the activity is paused or stopped.
     */
    public static volatile boolean foreground;
    private LockService lockService;
    /**
     * Becomes true only after onServiceConnected runs, not when bindService is called.
     */
    private boolean bound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LockService.LockServiceBinder iBinder = (LockService.LockServiceBinder) service;
            lockService = iBinder.getService();
            lockService.setStateListener(FingerprintActivity.this);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindToLockService();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bindToLockService();
    }

    @Override
    public void onStop() {
        super.onStop();
        AdLogHelper.log("FingerprintActivity", "onStop called");
    }

    @Override
    public void onStart() {
        super.onStart();
        AdLogHelper.log("FingerprintActivity", "onStart called");
        foreground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AdLogHelper.log("FingerprintActivity", "onResume called");
        foreground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AdLogHelper.log("FingerprintActivity", "onPause called");
    }

    private void bindToLockService() {
        AdLogHelper.log("FingerprintActivity", "Lock activity created.");
        // Skips binding again when onNewIntent reaches an instance that is already connected.
        if (!bound) {
            this.bindService(ServiceController.getServiceIntent(this, false), serviceConnection, Context.BIND_AUTO_CREATE);
        }

        foreground = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isFinishing()) {
            // Crashlytics records this as a non-fatal report; the app keeps running.
            Crashlytics.logException(new IllegalMonitorStateException("FingerprintActivity has stayed open, touch event detected. Calling finish activity."));
            finish();
        }
        // Returns true so the touch is treated as consumed, even when the activity is already
        // finishing.
        return true;
    }

    @Override
    public void onDestroy() {
        foreground = false;
        if (bound) {
            // The listener is detached before unbinding, so the service can no longer call
            // onLockDismissed on a destroyed activity.
            lockService.setStateListener((LockService.LockStateListener) null);
            unbindService(serviceConnection);
            serviceConnection = null;
            bound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onLockDismissed() {
        // The service calls this through the listener registered in onServiceConnected.
        finish();
    }
}
