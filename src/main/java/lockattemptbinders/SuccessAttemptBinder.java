package lockattemptbinders;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.lockattempt.viewholder.LockAttemptSuccessViewHolder;

import lockattempts.SuccessfulLockAttempt;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Binds the unlock rows of a day on the lock attempts screen.
 */
public class SuccessAttemptBinder extends ViewBinder<SuccessfulLockAttempt, LockAttemptSuccessViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempt_success;
    }

    @Override
    public LockAttemptSuccessViewHolder createViewHolder(View itemView) {
        return new LockAttemptSuccessViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, LockAttemptSuccessViewHolder holder, int pos, SuccessfulLockAttempt entity) {
        holder.bind(entity);
    }
}
