package unnamed;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.eldedex.applock.data.model.IntruderModel;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * One closed lock screen of an app: how many wrong attempts were made and whether it was then
 * unlocked (see FailedAttemptItem, SuccessAttemptItem; drawn by FailedAttemptDelegate).
 */
public abstract class AttemptItem extends DataBean {
    private final String appName;
    private final String packageName;
    private final String initials;
    private final long time;
    private final int failedAttempts;
    @Nullable
    private final IntruderModel intruder;
    private final boolean unlocked;

    AttemptItem(String appName, String packageName, String initials, long time, int failedAttempts,
                @Nullable IntruderModel intruder, boolean unlocked) {
        this.appName = appName;
        this.packageName = packageName;
        this.initials = initials;
        this.time = time;
        this.failedAttempts = failedAttempts;
        this.intruder = intruder;
        this.unlocked = unlocked;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The app's initials, shown in place of its icon. */
    public String getInitials() {
        return initials;
    }

    /** When the lock screen closed (ms). */
    public long getTime() {
        return time;
    }

    public int getFailedAttempts() {
        return failedAttempts;
    }

    /** The photo taken of the person who made the wrong attempts, if one was taken. */
    @Nullable
    public IntruderModel getIntruder() {
        return intruder;
    }

    /** Whether the lock screen ended with the app unlocked. */
    public boolean isUnlocked() {
        return unlocked;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempt;
    }
}
