package reportitems;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.Collections;
import java.util.List;

import recommended.RecommendedApp;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The daily report's card of installed apps worth locking that are neither locked nor declined
 * (see LockRecommendedViewHolder).
 */
public class RecommendedItem extends DataBean {
    private final List<RecommendedApp> apps;
    private boolean completed;

    public RecommendedItem(@NonNull List<? extends RecommendedApp> apps) {
        this.apps = Collections.unmodifiableList(apps);
    }

    @NonNull
    public List<RecommendedApp> getApps() {
        return apps;
    }

    /** Whether the apps were locked from this card. */
    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_unlocked_apps;
    }
}
