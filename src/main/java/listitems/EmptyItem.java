package listitems;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The placeholder row of a list whose content is still loading: a progress circle.
 */
public class EmptyItem extends DataBean {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_list_progress;
    }
}
