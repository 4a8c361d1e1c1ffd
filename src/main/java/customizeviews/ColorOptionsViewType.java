package customizeviews;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.customize.viewholder.ColorOptionsViewHolder;

import customizeitems.ColorOptionsItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the customize tab's colour options row.
 */
public class ColorOptionsViewType extends ViewBinder<ColorOptionsItem, ColorOptionsViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_theme_mode_box;
    }

    @Override
    public ColorOptionsViewHolder createViewHolder(View itemView) {
        return new ColorOptionsViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, ColorOptionsViewHolder holder, int position, ColorOptionsItem item) {
        holder.bind(item);
    }
}
