package iconbinders;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.lockattemptscreen.viewholder.MoreIconsViewHolder;

import lockattemptitems.MoreIconsItem;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Binds the "more" count that ends a folded day's icon strip on the lock attempts screen.
 */
public class MoreIconsBinder extends ViewBinder<MoreIconsItem, MoreIconsViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_more_icons;
    }

    @Override
    public MoreIconsViewHolder createViewHolder(View itemView) {
        return new MoreIconsViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, MoreIconsViewHolder holder, int pos, MoreIconsItem entity) {
        holder.bind(entity);
    }
}
