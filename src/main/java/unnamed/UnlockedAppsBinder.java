package unnamed;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.dailyreport.viewholder.LockRecommendedViewHolder;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

import reportitems.RecommendedItem;

/**
 * Binds the daily report's card of apps worth locking: lock them or decline them all.
 */
public class UnlockedAppsBinder extends ViewBinder<RecommendedItem, LockRecommendedViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_unlocked_apps;
    }

    @Override
    public LockRecommendedViewHolder createViewHolder(View itemView) {
        return new LockRecommendedViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, LockRecommendedViewHolder holder, int pos, RecommendedItem entity) {
        holder.bind(entity);
    }
}
