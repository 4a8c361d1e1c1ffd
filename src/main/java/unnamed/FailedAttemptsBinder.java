package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.LockAttemptsActivity;
import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.Collections;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the wrong attempts card of the daily report: the total and the latest attempts (rows as on
 * the lock attempts screen); the head opens the failed attempts there.
 */
public class FailedAttemptsBinder extends ViewBinder<FailedAttemptsItem, FailedAttemptsBinder.Holder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_failed_attempts;
    }

    @Override
    public Holder createViewHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, Holder holder, int pos, FailedAttemptsItem item) {
        holder.count.setText(String.valueOf(item.getCount()));
        holder.rows.refresh(item.getAttempts());
        holder.header.setOnClickListener(v ->
                LockAttemptsActivity.launch(v.getContext(), "daily_lock_report_page", false));
    }

    public static class Holder extends ViewBinder.ViewHolder {
        final View header;
        final TextView count;
        final GeneralAdapter rows;

        public Holder(View itemView) {
            super(itemView);
            header = findViewById(R.id.headerView);
            count = findViewById(R.id.counterText);
            RecyclerView list = findViewById(R.id.recyclerView);
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            list.setNestedScrollingEnabled(false);
            rows = new GeneralAdapter(Collections.emptyList());
            rows.RegisterItemType(new FailedAttemptDelegate());
            list.setAdapter(rows);
        }
    }
}
