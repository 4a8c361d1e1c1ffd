package lockattempts;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import intruders.IntruderItem;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * A lock screen closed after wrong attempts, with the intruder photo taken then (if any); drawn by
 * LockAttemptFailViewHolder.
 */
public class FailedLockAttempt extends LockAttempt {
    @Nullable
    private final IntruderItem intruder;

    public FailedLockAttempt(String appName, String packageName, @Nullable String icon, long time, int tryCount,
                             @Nullable IntruderItem intruder) {
        super(appName, packageName, icon, time, tryCount);
        this.intruder = intruder;
    }

    /** The photo of the person who made the wrong attempts; null when none was taken. */
    @Nullable
    public IntruderItem getIntruder() {
        return intruder;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempt_fail;
    }
}
