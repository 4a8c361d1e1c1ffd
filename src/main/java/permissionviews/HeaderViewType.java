package permissionviews;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.permissions.viewholder.PermissionHeaderViewHolder;
import com.eldedex.applock.permissions.PermissionSteps;

import permissionitems.HeaderItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;
import unnamed.CommonUtils;

/** The title row of the permissions screen (HeaderItem), with its step-by-step button. */
public class HeaderViewType extends ViewBinder<HeaderItem, PermissionHeaderViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_permission_header;
    }

    @Override
    public PermissionHeaderViewHolder createViewHolder(View itemView) {
        return new PermissionHeaderViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, PermissionHeaderViewHolder holder, int pos, HeaderItem entity) {
        // The header's own button takes the user through the missing permissions step by step.
        holder.itemView.findViewById(R.id.permission_steps_button).setOnClickListener(v -> {
            FragmentActivity activity = CommonUtils.findContext(v.getContext(), FragmentActivity.class);
            if (activity != null) {
                PermissionSteps.show(activity);
            }
        });
    }
}
