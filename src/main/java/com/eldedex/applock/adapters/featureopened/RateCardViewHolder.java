/*
 * Shows a rating bar. When an activity is available, each rating change is sent as positive
 * feedback for 4 stars or more and as negative feedback below that, tagged with the bound item's
 * string, and the adapter is then told the card's position was removed.
 */
package com.eldedex.applock.adapters.featureopened;

import android.view.View;

import androidx.annotation.NonNull;

import com.eldedex.applock.adapters.LifecycleAwareItemViewHolder;
import com.willy.ratingbar.BaseRatingBar;

import unnamed.BaseAdapter;
import unnamed.CommonUtils;
import unnamed.RatingFeedback;

class RateCardViewHolder extends LifecycleAwareItemViewHolder<Object> {

    private BaseRatingBar ratingBar;

    public RateCardViewHolder(@NonNull BaseAdapter<Object> adapter, @NonNull View itemView) {
        super(adapter, itemView);
    }

    @Override
    public void bindItem(Object item) {
        ratingBar.setOnRatingChangeListener((ratingBar, rating, fromUser) -> CommonUtils.ifNotNull(getActivity(), activity -> {
            // For example, 4.0 counts as positive and 3.5 as negative.
            if (rating >= 4) {
                RatingFeedback.submitPositive(activity, String.valueOf(item), "", rating);
            } else {
                RatingFeedback.submitNegative(activity, String.valueOf(item), "", rating);
            }
            adapter.notifyItemRemoved(getBindingAdapterPosition());
        }));
    }
}
