package permissionitems;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/** A missing permission on the permissions screen: its icon, what it is, and what "permit" does. */
public class PermissionItem extends DataBean {
    @DrawableRes
    private final int iconRes;
    private final String description;
    private final View.OnClickListener onClickListener;

    public PermissionItem(@DrawableRes int iconRes, @NonNull String description, @NonNull View.OnClickListener onClickListener) {
        this.iconRes = iconRes;
        this.description = description;
        this.onClickListener = onClickListener;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public String getDescription() {
        return description;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_permission_item;
    }
}
