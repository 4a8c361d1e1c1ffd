/*
 * Shows the count of successful unlocks for the day; tapping the card opens LockAttemptsActivity
 * for that report place with true as the last argument.
 */
package com.eldedex.applock.adapters.dailyreport.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.LockAttemptsActivity;
import com.eldedex.applock.adapters.core.BaseViewHolder;

import reportitems.SuccessfulLockItem;

public class SuccessfulLockViewHolder extends BaseViewHolder<SuccessfulLockItem> {
    private final TextView countTextView;

    public SuccessfulLockViewHolder(@NonNull View itemView) {
        super(itemView);

        countTextView = itemView.findViewById(R.id.counterText);
        itemView.setOnClickListener(v -> LockAttemptsActivity.launch(getContext(), "daily_lock_report_page", true));
    }

    @Override
    public void bind(SuccessfulLockItem data) {
        countTextView.setText(String.valueOf(data.getCount()));
    }
}
