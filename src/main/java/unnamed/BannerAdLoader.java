package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The banner of a lock screen: it takes the place of the locked app's icon and name once an ad
 * is loaded; without an ad (premium, ads off, no fill) the icon and name stay.
 */
public final class BannerAdLoader {

    private BannerAdLoader() {
    }

    public static void show(@NonNull Context context, @Nullable FrameLayout container,
                            @Nullable ImageView appIcon, @Nullable TextView appName) {
        if (container == null || !AppSettings.shouldShowAds(context)) {
            showAppInfo(container, appIcon, appName);
            return;
        }
        AdManager.loadBanner(context, AdUnitIds.banner(), AdSize.BANNER, 1, true, new AdManager.LoadListener() {
            @Override
            public void onAdLoaded(@NonNull String adUnitId) {
                ViewGroup banner = AdManager.getBanner(AdSize.BANNER, adUnitId, true);
                if (banner == null) {
                    showAppInfo(container, appIcon, appName);
                    return;
                }
                if (banner.getParent() instanceof ViewGroup) {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
                container.removeAllViews();
                container.addView(banner);
                DimensionUtils.show(container);
                DimensionUtils.hide(appIcon);
                DimensionUtils.hide(appName);
                if (context instanceof LockEvents.Listener) {
                    ((LockEvents.Listener) context).onAdLoaded();
                    ((LockEvents.Listener) context).onAppInfoHidden();
                }
            }

            @Override
            public void onAdFailed(@NonNull String adUnitId, @NonNull String reason) {
                showAppInfo(container, appIcon, appName);
            }
        });
    }

    private static void showAppInfo(@Nullable FrameLayout container, @Nullable ImageView appIcon,
                                    @Nullable TextView appName) {
        DimensionUtils.hide(container);
        DimensionUtils.show(appIcon);
        DimensionUtils.show(appName);
    }
}
