package recommended;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * An installed app offered for locking on the daily report, ticked or not (see
 * recommendedbinder.RecommendedAppBinder).
 */
public class RecommendedApp extends DataBean {
    private final String packageName;
    private boolean selected;

    public RecommendedApp(@NonNull String packageName, boolean selected) {
        this.packageName = packageName;
        this.selected = selected;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_recommended_app;
    }
}
