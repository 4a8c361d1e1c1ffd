package reportitems;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.List;

import lockattempts.FailedLockAttempt;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The daily report's card of wrong unlock attempts: their total and the latest few attempts
 * (see FailedLockViewHolder).
 */
public class FailedLockItem extends DataBean {
    private final List<? extends FailedLockAttempt> attempts;
    private final int count;

    public FailedLockItem(@NonNull List<? extends FailedLockAttempt> attempts, int count) {
        this.attempts = attempts;
        this.count = count;
    }

    @NonNull
    public List<? extends FailedLockAttempt> getAttempts() {
        return attempts;
    }

    /** All wrong attempts, not only those of the listed ones. */
    public int getCount() {
        return count;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_failed_attempts;
    }
}
