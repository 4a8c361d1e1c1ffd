package unnamed;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.dailyreport.viewholder.SuccessfulLockViewHolder;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

import reportitems.SuccessfulLockItem;

/**
 * Binds the unlock count of the daily report; a tap opens the unlocks on the lock attempts screen.
 */
public class LockCountBinder extends ViewBinder<SuccessfulLockItem, SuccessfulLockViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_lock_count;
    }

    @Override
    public SuccessfulLockViewHolder createViewHolder(View itemView) {
        return new SuccessfulLockViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, SuccessfulLockViewHolder holder, int pos, SuccessfulLockItem entity) {
        holder.bind(entity);
    }
}
