/*
 * Releases a thread waiting on the shared lock when the host activity is destroyed. It gives
 * isShown the value false under that lock and notifies the lock, then detaches the ad listener
 * from AdManager.
 */
package com.eldedex.applock.activities;

import androidx.annotation.NonNull;

import com.syvano.core.BGNBaseActivity;
import com.syvano.core.LifecycleCallbacks;

import unnamed.AdListener;
import unnamed.AdManager;
import unnamed.ValueHolder;

public class InterstitialLifecycleCallback implements LifecycleCallbacks<BGNBaseActivity> {
    private final DailyReportActivity activity;
    private final Object lock;
    private final ValueHolder<Boolean> isShown;
    private final AdListener callback;

    public InterstitialLifecycleCallback(DailyReportActivity activity, Object lock, ValueHolder<Boolean> isShown, AdListener callback) {
        this.activity = activity;
        this.lock = lock;
        this.isShown = isShown;
        this.callback = callback;
    }

    @Override
    public void onDestroy(@NonNull BGNBaseActivity activity) {
        synchronized (lock) {
            // Giving isShown a value ends the unbounded wait loop in
            // DailyReportActivity.prepareInterstitial, even if the ad never reported back.
            isShown.set(false);
            lock.notify();
        }
        AdManager.removeListener(callback);
    }
}
