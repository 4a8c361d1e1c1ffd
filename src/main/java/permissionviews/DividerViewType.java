package permissionviews;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.permissions.viewholder.DividerViewHolder;

import permissionitems.DividerItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/** A divider row of the permissions screen (DividerItem). */
public class DividerViewType extends ViewBinder<DividerItem, DividerViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_permission_divider;
    }

    @Override
    public DividerViewHolder createViewHolder(View itemView) {
        return new DividerViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, DividerViewHolder holder, int pos, DividerItem entity) {
        holder.bind(entity);
    }
}
