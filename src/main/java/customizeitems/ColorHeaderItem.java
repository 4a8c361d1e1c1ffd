package customizeitems;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The first row of the customize tab: a preview of the lock pattern in the current colours.
 */
public class ColorHeaderItem extends DataBean {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_customize_header;
    }
}
