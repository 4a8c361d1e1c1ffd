package resulttypes;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.afterlock.viewholder.AfterLockHeaderViewHolder;

import resultitems.HeaderItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * The header row of a result screen (HeaderItem).
 */
public class HeaderViewType extends ViewBinder<HeaderItem, AfterLockHeaderViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_result_header;
    }

    @Override
    public AfterLockHeaderViewHolder createViewHolder(View itemView) {
        return new AfterLockHeaderViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, AfterLockHeaderViewHolder holder, int pos, HeaderItem entity) {
        holder.bind(entity);
    }
}
