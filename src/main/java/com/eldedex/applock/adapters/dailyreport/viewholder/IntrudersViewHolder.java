/*
 * Shows the day's intruder photos in a horizontal strip built from IntruderDisplayAdapter, and
 * opens the intruder list when its header is tapped.
 */
package com.eldedex.applock.adapters.dailyreport.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.IntruderListActivity;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.eldedex.applock.adapters.dailyreport.intruderdisplay.IntruderDisplayAdapter;

import reportitems.IntrudersItem;

import intruderbinder.IntruderBinder;

public class IntrudersViewHolder extends BaseViewHolder<IntrudersItem> {
    private final RecyclerView recyclerView;

    public IntrudersViewHolder(@NonNull View itemView) {
        super(itemView);

        recyclerView = findViewById(R.id.recyclerView);

        // Only the header opens the list; each thumbnail has its own click handler in
        // IntruderDisplayViewHolder.
        findViewById(R.id.headerView).setOnClickListener(v -> IntruderListActivity.launch(getActivity(), "daily_lock_report_page"));
    }

    @Override
    public void bind(IntrudersItem item) {
        // The adapter is set up once with a horizontal layout and an IntruderBinder tagged with
        // the report place. Later binds refresh it with the new intruders instead of replacing it.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new IntruderDisplayAdapter(item.getIntruders()).RegisterItemType(new IntruderBinder("daily_lock_report_page")));
        } else if (recyclerView.getAdapter() instanceof IntruderDisplayAdapter) {
            ((IntruderDisplayAdapter) recyclerView.getAdapter()).refresh(item.getIntruders());
        }
    }
}
