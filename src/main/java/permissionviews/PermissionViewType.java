package permissionviews;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.permissions.viewholder.PermissionItemViewHolder;

import permissionitems.PermissionItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/** A missing-permission row of the permissions screen (PermissionItem). */
public class PermissionViewType extends ViewBinder<PermissionItem, PermissionItemViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_permission_item;
    }

    @Override
    public PermissionItemViewHolder createViewHolder(View itemView) {
        return new PermissionItemViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, PermissionItemViewHolder holder, int pos, PermissionItem entity) {
        holder.bind(entity);
    }
}
