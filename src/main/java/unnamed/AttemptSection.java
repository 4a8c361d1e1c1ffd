package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

import lockattemptitems.LockAttemptGroup;

import tellh.com.stickyheaderview_rv.adapter.DataBean;

/**
 * One day of the lock attempts screen as LockAttemptsActivity fills it: the attempts of the day
 * and the wrong attempts they add up to.
 */
public class AttemptSection extends LockAttemptGroup {
    public AttemptSection(@NonNull String title) {
        super(title);
    }

    /** The day's attempts with wrong tries (FailedAttemptItem); add to it. */
    @NonNull
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<DataBean> getFailedList() {
        return (List) failedAttempts;
    }

    /** The day's unlocks (SuccessAttemptItem); add to it. */
    @NonNull
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<DataBean> getSuccessList() {
        return (List) successfulAttempts;
    }

    /** The wrong attempts of the day. */
    public int getCount() {
        return getFailedCount();
    }

    public void setCount(int count) {
        setFailedCount(count);
    }

    /** Marks the day as today or yesterday. */
    public void setToday(boolean today) {
        setRecent(today);
    }
}
