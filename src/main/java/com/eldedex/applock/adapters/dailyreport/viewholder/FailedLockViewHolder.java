/*
 * Shows the daily count of failed unlock attempts above a vertical list of those attempts. The
 * nested adapter is built on the first bind and refreshed on later binds. Taps on the header or
 * anywhere on the card open LockAttemptsActivity.
 */
package com.eldedex.applock.adapters.dailyreport.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.LockAttemptsActivity;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.eldedex.applock.adapters.lockattempt.LockAttemptAdapter;

import reportitems.FailedLockItem;

import lockattempts.LockAttemptBinder;

public class FailedLockViewHolder extends BaseViewHolder<FailedLockItem> implements View.OnClickListener {
    private final RecyclerView recyclerView;
    private final TextView countTextView;

    public FailedLockViewHolder(@NonNull View itemView) {
        super(itemView);

        countTextView = findViewById(R.id.counterText);
        recyclerView = findViewById(R.id.recyclerView);

        findViewById(R.id.headerView).setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(FailedLockItem item) {
        countTextView.setText(String.valueOf(item.getCount()));
        // The first bind creates the layout manager and adapter. Later binds reuse them and only
        // refresh the attempts, so scroll state and views survive a rebind.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new LockAttemptAdapter(item.getAttempts()).RegisterItemType(new LockAttemptBinder(true)));
        } else if (recyclerView.getAdapter() instanceof LockAttemptAdapter) {
            ((LockAttemptAdapter) recyclerView.getAdapter()).refresh(item.getAttempts());
        }
    }

    @Override
    public void onClick(View v) {
        // Launched with false here, while SuccessfulLockViewHolder passes true for the same screen
        // and place.
        LockAttemptsActivity.launch(getContext(), "daily_lock_report_page", false);
    }
}
