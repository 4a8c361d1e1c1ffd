package lockattemptitems;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The icon of one attempt in the folded strip of a day (see SmallIconViewHolder).
 */
public class SmallIconItem extends DataBean {
    private final String packageName;
    @Nullable
    private final String iconPath;

    public SmallIconItem(String packageName, @Nullable String iconPath) {
        this.packageName = packageName;
        this.iconPath = iconPath;
    }

    public String getPackageName() {
        return packageName;
    }

    @Nullable
    public String getIconPath() {
        return iconPath;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_small_icon;
    }
}
