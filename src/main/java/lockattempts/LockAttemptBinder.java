package lockattempts;

import android.view.View;

import com.bumptech.glide.request.RequestOptions;
import com.eldedex.applock.R;
import com.eldedex.applock.adapters.lockattempt.viewholder.LockAttemptFailViewHolder;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Binds the rows of failed lock attempts, on the daily report ({@code isDailyReport}: a tap on the
 * row opens the lock attempts screen) or on the lock attempts screen itself.
 */
public class LockAttemptBinder extends ViewBinder<FailedLockAttempt, LockAttemptFailViewHolder> {
    private final boolean isDailyReport;

    public LockAttemptBinder(boolean isDailyReport) {
        this.isDailyReport = isDailyReport;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempt_fail;
    }

    @Override
    public LockAttemptFailViewHolder createViewHolder(View itemView) {
        return new LockAttemptFailViewHolder(itemView, isDailyReport, new RequestOptions());
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, LockAttemptFailViewHolder holder, int pos, FailedLockAttempt entity) {
        holder.bind(entity);
    }
}
