package unnamed;

import android.view.View;
import android.widget.TextView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.LockAttemptsActivity;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the unlock count of the daily report; a tap opens the unlocks on the lock attempts screen.
 */
public class LockCountBinder extends ViewBinder<LockCountItem, LockCountBinder.Holder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_lock_count;
    }

    @Override
    public Holder createViewHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, Holder holder, int pos, LockCountItem item) {
        holder.count.setText(String.valueOf(item.getCount()));
        holder.itemView.setOnClickListener(v ->
                LockAttemptsActivity.launch(v.getContext(), "daily_lock_report_page", true));
    }

    public static class Holder extends ViewBinder.ViewHolder {
        final TextView count;

        public Holder(View itemView) {
            super(itemView);
            count = findViewById(R.id.counterText);
        }
    }
}
