package unnamed;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.lockattemptscreen.viewholder.NoSuccessfulLockViewHolder;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

import lockattemptitems.NoSuccessfulLockItem;

/**
 * Binds the empty state of the unlocks tab of the lock attempts screen.
 */
public class EmptySuccessDelegate extends ViewBinder<NoSuccessfulLockItem, NoSuccessfulLockViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_no_successful_lock;
    }

    @Override
    public NoSuccessfulLockViewHolder createViewHolder(View itemView) {
        return new NoSuccessfulLockViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, NoSuccessfulLockViewHolder holder, int pos, NoSuccessfulLockItem entity) {
        holder.bind(entity);
    }
}
