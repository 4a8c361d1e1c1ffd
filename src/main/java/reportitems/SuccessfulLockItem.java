package reportitems;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The daily report's card of how often locked apps were unlocked (see SuccessfulLockViewHolder).
 */
public class SuccessfulLockItem extends DataBean {
    private final int count;

    public SuccessfulLockItem(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_lock_count;
    }
}
