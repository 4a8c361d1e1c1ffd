/*
 * Passes the outcome of a native ad load to a background thread that waits on a shared lock
 * object. A failure only sets the completion flag. A success first fetches the medium-rectangle
 * banner for the unit and stores it, then sets the flag. Both cases then notify, all under the
 * lock.
 */
package com.eldedex.applock.activities;

import androidx.annotation.NonNull;

import unnamed.AdManager;
import unnamed.AdSize;
import unnamed.ValueHolder;

public class ReportLoadCallback implements AdManager.LoadListener {
    private final DailyReportActivity activity;
    private final Object lock;
    private final ValueHolder<Object> resultHolder;
    private final ValueHolder<Boolean> completedFlag;

    public ReportLoadCallback(DailyReportActivity activity, Object lock, ValueHolder<Object> resultHolder, ValueHolder<Boolean> completedFlag) {
        this.activity = activity;
        this.lock = lock;
        this.resultHolder = resultHolder;
        this.completedFlag = completedFlag;
    }

    public void onStarted() {

    }

    @Override
    public void onAdFailed(@NonNull String adUnitId, @NonNull String errorMessage) {
        synchronized (lock) {
            // Loading failed, notify that we already finished.
            completedFlag.set(true);
            lock.notify();
        }
    }

    @Override
    public void onAdLoaded(@NonNull String adUnitId) {
        Object adObject = AdManager.getBanner(AdSize.MEDIUM_RECTANGLE, adUnitId, true);
        synchronized (lock) {
            // The ad and the flag are set in one synchronized block, so the waiter in loadReport
            // never sees the flag without the ad.
            resultHolder.set(adObject);
            // Loading finished, notify that we already finished.
            completedFlag.set(true);
            lock.notify();
        }
    }
}
