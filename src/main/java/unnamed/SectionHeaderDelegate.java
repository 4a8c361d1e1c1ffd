package unnamed;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.lockattemptscreen.viewholder.LockAttemptListViewHolder;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

import lockattemptitems.LockAttemptGroup;

/**
 * Binds one day of the lock attempts screen: its attempt rows, or the strip of their app icons
 * while the day is folded.
 */
public class SectionHeaderDelegate extends ViewBinder<LockAttemptGroup, LockAttemptListViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempt_section;
    }

    @Override
    public LockAttemptListViewHolder createViewHolder(View itemView) {
        return new LockAttemptListViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, LockAttemptListViewHolder holder, int pos, LockAttemptGroup entity) {
        holder.bind(entity);
    }
}
