package unnamed;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.dailyreport.viewholder.FailedLockViewHolder;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

import reportitems.FailedLockItem;

/**
 * Binds the wrong attempts card of the daily report: the total and the latest attempts; a tap
 * opens the failed attempts on the lock attempts screen.
 */
public class FailedAttemptsBinder extends ViewBinder<FailedLockItem, FailedLockViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_failed_attempts;
    }

    @Override
    public FailedLockViewHolder createViewHolder(View itemView) {
        return new FailedLockViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, FailedLockViewHolder holder, int pos, FailedLockItem entity) {
        holder.bind(entity);
    }
}
