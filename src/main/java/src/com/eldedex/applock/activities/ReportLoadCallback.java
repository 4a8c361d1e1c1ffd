package com.eldedex.applock.activities;

import androidx.annotation.Nullable;

import unnamed.NativeAdListener;
import unnamed.ValueHolder;

/**
 * Wakes the loadReport thread waiting on the shared monitor. The completed flag is set on both
 * success and failure, so the waiter stops waiting early in both cases.
 */
public class ReportLoadCallback extends NativeAdListener {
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

    @Override
    public void onStarted() {

    }

    @Override
    public void onFailed(String errorMessage) {
        synchronized (lock) {
            // Loading failed, notify that we already finished.
            completedFlag.set(true);
            lock.notify();
        }
    }

    @Override
    public void onLoaded(@Nullable Object adObject) {
        synchronized (lock) {
            // The result is set before the flag, under the same monitor the waiter checks.
            resultHolder.set(adObject);
            // Loading finished, notify that we already finished.
            completedFlag.set(true);
            lock.notify();
        }
    }
}
