package unnamed;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The head row of the lock attempts list, shown while the attempts load (see ListHeaderDelegate).
 */
public class ListHeaderItem extends DataBean {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempts_header;
    }
}
