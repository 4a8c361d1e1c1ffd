package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.settings.viewholder.HeaderViewHolder;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * A section header of the settings list; with a click action it shows an arrow and opens
 * something.
 */
public class HeaderItem extends DataBean {

    /** Told when the header is tapped. */
    public interface ClickListener {
        void onItemClick(@NonNull HeaderItem header, @NonNull HeaderViewHolder holder);
    }

    private final CharSequence title;
    @Nullable
    private ClickListener clickListener;

    public HeaderItem(@NonNull CharSequence title) {
        this.title = title;
    }

    @NonNull
    public HeaderItem setOnClick(@Nullable ClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @NonNull
    public CharSequence getTitle() {
        return title;
    }

    public boolean isClickable() {
        return clickListener != null;
    }

    @Nullable
    public ClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.settings_header_row;
    }
}
