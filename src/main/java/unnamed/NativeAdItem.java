package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * A loaded native ad placed in a list (the ad's view, see NativeAdBinder) and its ad unit.
 */
public class NativeAdItem extends DataBean {
    @Nullable
    private final Object ad;
    private final String adUnitId;

    public NativeAdItem(@Nullable Object ad, @NonNull String adUnitId) {
        this.ad = ad;
        this.adUnitId = adUnitId;
    }

    /** The ad's view, as AdManager hands it out. */
    @Nullable
    public Object getAd() {
        return ad;
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_native_ad;
    }
}
