package permissionitems;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/** A line between rows of the permissions screen, inset by the given margins (px). */
public class DividerItem extends DataBean {
    private final int horizontalMargin;
    private final int verticalMargin;

    /** A full-width line. */
    public DividerItem() {
        this(0, 0);
    }

    public DividerItem(int horizontalMargin, int verticalMargin) {
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    public int getHorizontalMargin() {
        return horizontalMargin;
    }

    public int getVerticalMargin() {
        return verticalMargin;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_permission_divider;
    }
}
