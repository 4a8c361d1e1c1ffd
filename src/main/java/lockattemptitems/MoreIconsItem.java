package lockattemptitems;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The count of attempts left out of the folded strip of a day (see MoreIconsViewHolder).
 */
public class MoreIconsItem extends DataBean {
    private final int remainingCount;

    public MoreIconsItem(int remainingCount) {
        this.remainingCount = remainingCount;
    }

    public int getRemainingCount() {
        return remainingCount;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_more_icons;
    }
}
