package unnamed;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The daily report's card of installed apps worth locking that are neither locked nor declined
 * (see UnlockedAppsBinder).
 */
public class UnlockedAppsItem extends DataBean {
    private final List<AppItem> apps;
    private boolean done;

    public UnlockedAppsItem(@NonNull List<AppItem> apps) {
        this.apps = apps;
    }

    @NonNull
    public List<AppItem> getApps() {
        return apps;
    }

    /** Whether the user has locked the ticked apps from this card. */
    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_unlocked_apps;
    }
}
