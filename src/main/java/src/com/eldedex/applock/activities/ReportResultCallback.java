package com.eldedex.applock.activities;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;

import java.util.Collections;

import unnamed.PremiumState;
import unnamed.ResultCallback;
import unnamed.ResultCallbackDefaults;
import unnamed.ScoreSummary;
import unnamed.ScoreSummaryAdapter;
import unnamed.ScoreSummaryBinder;
import unnamed.SuggestionItemBinder;
import unnamed.SuggestionListAdapter;
import unnamed.Suggestions;
import unnamed.ValueHolder;

/**
 * Must always set the holder and notify, because loadReport waits for suggestions without a
 * timeout.
 */
public class ReportResultCallback implements ResultCallback<Suggestions.Result> {
    private final DailyReportActivity activity;
    private final Object lock;
    private final ValueHolder<Object> resultHolder;

    public ReportResultCallback(DailyReportActivity activity, Object lock, ValueHolder<Object> resultHolder) {
        this.activity = activity;
        this.lock = lock;
        this.resultHolder = resultHolder;
    }

    @Override
    public void onError(String message, Exception e) {
        ResultCallbackDefaults.onError(this, message, e);
    }

    @Override
    public void onResult(@Nullable Suggestions.Result result) {
        if (result != null) {
            // Kept on the activity so that removeIntruderSelfieItem can reach them.
            activity.intruderListAdapter = new SuggestionListAdapter(result.getItems())
                    .register(new SuggestionItemBinder());
            activity.intruderSectionAdapter = new ScoreSummaryAdapter(Collections.singletonList(
                    new ScoreSummary(result.getScore(), result.getRemainingCount())))
                    .register(new ScoreSummaryBinder());

            activity.amountsByKey = result.getScoresByKey();
            // Must come after both adapters are assigned, since it reads them.
            activity.removeIntruderSelfieItem();

            synchronized (lock) {
                // Premium users get a null result, though the adapters are still built.
                if (!PremiumState.INSTANCE.isPremium()) {
                    resultHolder.set(new ConcatAdapter(activity.intruderSectionAdapter, activity.intruderListAdapter));
                } else {
                    resultHolder.set(null);
                }
                lock.notify();
            }
        } else {
            // A null result also releases the waiter, with no suggestions section.
            synchronized (lock) {
                resultHolder.set(null);
                lock.notify();
            }
        }
    }
}
