package listitems;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The title of a section of the app list (system, recommended, recently locked, all apps, search
 * results); it sticks to the top while its rows scroll under it.
 */
public class TitleItem extends DataBean {
    @NonNull
    private final String title;

    public TitleItem(@NonNull String title) {
        this.title = title;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_app_list_section;
    }

    @Override
    public boolean shouldSticky() {
        return true;
    }
}
