/*
 * Turns a cross-promotion config into two list adapters on DailyReportActivity and hands the
 * result to a thread waiting on a shared lock. It builds a suggestion summary adapter and an item
 * list adapter, then stores the per-package mappings. It removes the "intruder.selfie" entry and
 * publishes a ConcatAdapter, or null for premium users or a null config. Every call to call
 * notifies the lock.
 */
package com.eldedex.applock.activities;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;

import com.eldedex.applock.adapters.crosspromotion.CrossPromotionAdapter;
import com.eldedex.applock.adapters.suggestions.SuggestionsAdapter;

import java.util.Collections;

import crosspromotion.CrossPromotionUtils;
import crosspromotiontypes.CrossPromotionViewType;
import suggestionitems.SuggestionItem;
import suggestiontypes.SuggestionViewType;

import unnamed.AppLogger;
import unnamed.CommonUtils;
import unnamed.PremiumState;
import unnamed.ValueHolder;

public class ReportResultCallback implements CommonUtils.Callback<CrossPromotionUtils.CrossPromotionConfig> {
    private final DailyReportActivity activity;
    private final Object lock;
    private final ValueHolder<Object> resultHolder;

    public ReportResultCallback(DailyReportActivity activity, Object lock, ValueHolder<Object> resultHolder) {
        this.activity = activity;
        this.lock = lock;
        this.resultHolder = resultHolder;
    }

    /**
     * Errors are only logged; the lock is not notified here.
     */
    public void onError(String message, Exception e) {
        AppLogger.error("ReportResultCallback", message, e);
    }

    @Override
    public void call(@Nullable CrossPromotionUtils.CrossPromotionConfig result) {
        if (result != null) {
            activity.intruderListAdapter = new CrossPromotionAdapter(result.getItems())
                    .RegisterItemType(new CrossPromotionViewType());
            activity.intruderSectionAdapter = new SuggestionsAdapter(Collections.singletonList(
                    new SuggestionItem(result.getPrimaryItem(), result.getSecondaryItem())))
                    .RegisterItemType(new SuggestionViewType());

            // DailyReportActivity.refreshItem later reads these mappings to rebuild a suggestion
            // that comes back.
            activity.amountsByKey = result.getMappings();
            // This needs both adapters assigned above, because it edits the list and the summary
            // item together.
            activity.removeIntruderSelfieItem();

            synchronized (lock) {
                if (!PremiumState.INSTANCE.isPremium()) {
                    // Section first, then list. loadReport reads them as children 0 and 1, and
                    // refreshItem and removeItem find them at the last two positions.
                    resultHolder.set(new ConcatAdapter(activity.intruderSectionAdapter, activity.intruderListAdapter));
                } else {
                    // Premium users get no promotion section, so loadReport shows only its core
                    // adapter.
                    resultHolder.set(null);
                }
                lock.notify();
            }
        } else {
            // A null config still stores a value and notifies, so the waiter in loadReport wakes
            // and goes on with just its core adapter.
            synchronized (lock) {
                resultHolder.set(null);
                lock.notify();
            }
        }
    }
}
