package recommendedbinder;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.dailyreport.recommendedapp.viewholder.RecommendedAppViewHolder;

import recommended.RecommendedApp;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

import unnamed.CommonUtils;

/**
 * Binds the apps of the daily report's recommended apps card; the card is told of every tick.
 */
public class RecommendedAppBinder extends ViewBinder<RecommendedApp, RecommendedAppViewHolder> {
    private final CommonUtils.Callback<RecommendedApp> callback;

    public RecommendedAppBinder(CommonUtils.Callback<RecommendedApp> callback) {
        this.callback = callback;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_recommended_app;
    }

    @Override
    public RecommendedAppViewHolder createViewHolder(View itemView) {
        return new RecommendedAppViewHolder(itemView, callback);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, RecommendedAppViewHolder holder, int pos, RecommendedApp entity) {
        holder.bind(entity);
    }
}
