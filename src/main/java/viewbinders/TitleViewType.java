package viewbinders;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.applist.engine2.viewholder.SectionViewHolder;

import listitems.TitleItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the section titles of the app list.
 */
public class TitleViewType extends ViewBinder<TitleItem, SectionViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_app_list_section;
    }

    @Override
    public SectionViewHolder createViewHolder(View itemView) {
        return new SectionViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, SectionViewHolder holder, int pos, TitleItem entity) {
        holder.bind(entity);
    }
}
