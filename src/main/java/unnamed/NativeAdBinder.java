package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Places a native ad's view in its row; without a view (or for premium users) the row is hidden.
 */
public class NativeAdBinder extends ViewBinder<NativeAdItem, NativeAdBinder.Holder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_native_ad;
    }

    @Override
    public Holder createViewHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, Holder holder, int pos, NativeAdItem item) {
        Object ad = item.getAd();
        if (!(ad instanceof View) || PremiumState.INSTANCE.isPremium()) {
            holder.container.removeAllViews();
            DimensionUtils.hide(holder.container);
            return;
        }
        View adView = (View) ad;
        if (adView.getParent() != holder.container) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            holder.container.removeAllViews();
            holder.container.addView(adView);
        }
        DimensionUtils.show(holder.container);
    }

    public static class Holder extends ViewBinder.ViewHolder {
        final FrameLayout container;

        public Holder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }
}
