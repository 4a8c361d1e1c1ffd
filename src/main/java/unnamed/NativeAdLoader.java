package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Fills a screen's frame with a native ad (AdManager's medium banner of the unit): load() names
 * the unit and the frame, start() asks for the ad. The frame stays hidden until an ad is in it;
 * premium users get none.
 */
public final class NativeAdLoader {
    private final Activity activity;
    @Nullable
    private String adUnitId;
    @Nullable
    private FrameLayout container;

    public NativeAdLoader(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void load(@NonNull String adUnitId, @Nullable FrameLayout container) {
        this.adUnitId = adUnitId;
        this.container = container;
        DimensionUtils.hide(container);
    }

    public void start() {
        final String unit = adUnitId;
        if (unit == null || container == null || !AppSettings.shouldShowAds(activity)) {
            return;
        }
        AdManager.loadNative(activity.getApplicationContext(), unit, new AdManager.LoadListener() {
            @Override
            public void onAdLoaded(@NonNull String loadedUnit) {
                FrameLayout frame = container;
                if (frame == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                ViewGroup ad = AdManager.getBanner(AdSize.MEDIUM_RECTANGLE, loadedUnit, true);
                if (ad == null) {
                    return;
                }
                if (ad.getParent() instanceof ViewGroup) {
                    ((ViewGroup) ad.getParent()).removeView(ad);
                }
                frame.removeAllViews();
                frame.addView(ad);
                DimensionUtils.show(frame);
            }
        });
    }
}
