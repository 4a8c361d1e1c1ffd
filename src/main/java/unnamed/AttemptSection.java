package unnamed;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.ArrayList;
import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * One day of the lock attempts list: its title ("Today", "Yesterday" or the date), the attempts of
 * that day and the wrong attempts they add up to. Recent days start opened (see
 * SectionHeaderDelegate).
 */
public class AttemptSection extends DataBean {
    private final String title;
    private final List<DataBean> failedList = new ArrayList<>();
    private final List<DataBean> successList = new ArrayList<>();
    private int count;
    private boolean today;
    private Boolean expanded;

    public AttemptSection(@NonNull String title) {
        this.title = title;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    /** The day's attempts with wrong tries (FailedAttemptItem); add to it. */
    @NonNull
    public List<DataBean> getFailedList() {
        return failedList;
    }

    /** The day's unlocks (SuccessAttemptItem); add to it. */
    @NonNull
    public List<DataBean> getSuccessList() {
        return successList;
    }

    /** The wrong attempts of the day. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** Whether the day is today or yesterday. */
    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    /** Whether the day's rows are shown: recent days until toggled. */
    public boolean isExpanded() {
        return expanded != null ? expanded : today;
    }

    public void toggleExpanded() {
        expanded = !isExpanded();
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempt_section;
    }
}
