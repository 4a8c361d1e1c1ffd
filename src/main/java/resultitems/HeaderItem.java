package resultitems;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The header of a result screen: what was done (title) and a line about it.
 */
public class HeaderItem extends DataBean {
    @Nullable
    private final String title;
    @Nullable
    private final String description;

    public HeaderItem(@Nullable String title, @Nullable String description) {
        this.title = title;
        this.description = description;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_result_header;
    }
}
