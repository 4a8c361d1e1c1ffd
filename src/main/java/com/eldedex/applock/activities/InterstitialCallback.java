/*
 * Relays interstitial ad events to DailyReportActivity and wakes the thread waiting on the shared
 * monitor. A load shows the ad only for non-premium users and marks the load wait done. A close or
 * a failure ends the show wait. Each handler writes its flag and calls notify inside synchronized
 * (lock), so the woken waiter reads the new value.
 */
package com.eldedex.applock.activities;

import androidx.annotation.Nullable;

import unnamed.AdListener;
import unnamed.PremiumState;
import unnamed.ValueHolder;

/**
 * doneFlag ends the 15 s wait in prepareInterstitial and isShown ends the unbounded wait. Failure
 * sets both, so neither wait blocks.
 */
public class InterstitialCallback extends AdListener {
    private final DailyReportActivity activity;
    private final String adUnitId;
    private final Object lock;
    private final ValueHolder<Boolean> doneFlag;
    private final ValueHolder<Boolean> isShown;

    public InterstitialCallback(DailyReportActivity activity, String adUnitId, Object lock, ValueHolder<Boolean> doneFlag, ValueHolder<Boolean> isShown) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.lock = lock;
        this.doneFlag = doneFlag;
        this.isShown = isShown;
    }

    @Override
    public void onAdLoaded(@Nullable String id) {
        super.onAdLoaded(id);
        // Flags the activity as starting another screen before the ad is shown; onAdFailed and
        // onAdClosed set it back to false.
        activity.setStartingActivity(true);
        if (!PremiumState.INSTANCE.isPremium()) {
            activity.interstitialHelper.show(activity, adUnitId);
        }
        synchronized (lock) {
            // This is set even for premium users, who are shown nothing, so the load wait still
            // ends.
            doneFlag.set(true);
            lock.notify();
        }
    }

    @Override
    public void onAdFailed(String error) {
        super.onAdFailed(error);
        activity.setStartingActivity(false);
        synchronized (lock) {
            doneFlag.set(false);
            // A failure also ends the second wait, because no close will follow.
            isShown.set(true);
            lock.notify();
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        activity.setStartingActivity(false);
        synchronized (lock) {
            isShown.set(true);
            lock.notify();
        }
    }
}
