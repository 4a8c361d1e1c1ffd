package unnamed;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.lockattemptscreen.viewholder.NoFailedLockViewHolder;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

import lockattemptitems.NoFailedLockItem;

/**
 * Binds the empty state of the failed attempts tab of the lock attempts screen.
 */
public class EmptyStateDelegate extends ViewBinder<NoFailedLockItem, NoFailedLockViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_no_failed_lock;
    }

    @Override
    public NoFailedLockViewHolder createViewHolder(View itemView) {
        return new NoFailedLockViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, NoFailedLockViewHolder holder, int pos, NoFailedLockItem entity) {
        holder.bind(entity);
    }
}
