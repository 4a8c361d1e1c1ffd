package lockattempts;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * A lock screen that ended with the app unlocked; drawn by LockAttemptSuccessViewHolder.
 */
public class SuccessfulLockAttempt extends LockAttempt {
    public SuccessfulLockAttempt(String appName, String packageName, @Nullable String icon, long time, int tryCount) {
        super(appName, packageName, icon, time, tryCount);
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempt_success;
    }
}
