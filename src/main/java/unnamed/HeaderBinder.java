package unnamed;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.settings.viewholder.HeaderViewHolder;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the settings list's section headers.
 */
public class HeaderBinder extends ViewBinder<HeaderItem, HeaderViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.settings_header_row;
    }

    @Override
    public HeaderViewHolder createViewHolder(View itemView) {
        return new HeaderViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, HeaderViewHolder holder, int pos, HeaderItem entity) {
        holder.bind(entity);
    }
}
