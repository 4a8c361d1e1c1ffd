package viewbinders;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.applist.engine2.viewholder.NoAppsViewHolder;

import listitems.NoResultsItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the "no app found" row of an app search.
 */
public class HeaderViewType extends ViewBinder<NoResultsItem, NoAppsViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_app_list_no_results;
    }

    @Override
    public NoAppsViewHolder createViewHolder(View itemView) {
        return new NoAppsViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, NoAppsViewHolder holder, int pos, NoResultsItem entity) {
        holder.bind(entity);
    }
}
