package lockattemptitems;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.ArrayList;
import java.util.List;

import lockattempts.FailedLockAttempt;
import lockattempts.SuccessfulLockAttempt;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * One day of the lock attempts screen: its title ("Today", "Yesterday" or the date) and either its
 * failed attempts or its unlocks, opened as rows or folded into a strip of app icons (see
 * LockAttemptListViewHolder). Today and yesterday start opened.
 */
public class LockAttemptGroup extends DataBean {
    private final String date;
    protected final List<FailedLockAttempt> failedAttempts = new ArrayList<>();
    protected final List<SuccessfulLockAttempt> successfulAttempts = new ArrayList<>();
    private int failedCount;
    private boolean recent;
    private Boolean expanded;

    public LockAttemptGroup(@NonNull String date) {
        this.date = date;
    }

    @NonNull
    public String getDate() {
        return date;
    }

    @NonNull
    public List<FailedLockAttempt> getFailedAttempts() {
        return failedAttempts;
    }

    @NonNull
    public List<SuccessfulLockAttempt> getSuccessfulAttempts() {
        return successfulAttempts;
    }

    /** The wrong attempts of the day. */
    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public int getSuccessCount() {
        return successfulAttempts.size();
    }

    /** Whether the day holds unlocks (the unlocks tab) rather than failed attempts. */
    public boolean isShowingSuccess() {
        return !successfulAttempts.isEmpty();
    }

    /** Whether the day is today or yesterday. */
    public boolean isRecent() {
        return recent;
    }

    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    /** Whether the day's rows are shown: recent days until toggled. */
    public boolean isExpanded() {
        return expanded != null ? expanded : recent;
    }

    public void toggleExpanded() {
        expanded = !isExpanded();
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempt_section;
    }
}
