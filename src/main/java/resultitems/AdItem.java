package resultitems;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The ad row of a result screen: the loaded ad view (a banner or native ad of AdManager), and the
 * ad unit it belongs to.
 */
public class AdItem extends DataBean {
    @Nullable
    private final Object adView;
    @NonNull
    private final String adConfig;

    public AdItem(@Nullable Object adView, @NonNull String adUnitId) {
        this.adView = adView;
        this.adConfig = adUnitId;
    }

    /** The ad's view, or null when only the unit is known. */
    @Nullable
    public Object getAdView() {
        return adView;
    }

    /** The ad unit. */
    @NonNull
    public String getAdConfig() {
        return adConfig;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_result_ad;
    }
}
