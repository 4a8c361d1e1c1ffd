package resulttypes;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.afterlock.viewholder.AdViewHolder;

import resultitems.AdItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * The ad row of a result screen (AdItem).
 */
public class AdViewType extends ViewBinder<AdItem, AdViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_result_ad;
    }

    @Override
    public AdViewHolder createViewHolder(View itemView) {
        return new AdViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, AdViewHolder holder, int pos, AdItem entity) {
        holder.bind(entity);
    }
}
