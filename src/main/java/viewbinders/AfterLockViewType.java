package viewbinders;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.applist.engine2.viewholder.ProgressViewHolder;

import listitems.EmptyItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the loading placeholder row (EmptyItem) of a list: a progress circle.
 */
public class AfterLockViewType extends ViewBinder<EmptyItem, ProgressViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_list_progress;
    }

    @Override
    public ProgressViewHolder createViewHolder(View itemView) {
        return new ProgressViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, ProgressViewHolder holder, int pos, EmptyItem entity) {
        holder.bind(entity);
    }
}
