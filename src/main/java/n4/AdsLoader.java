package n4;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ag.AdConfig;
import unnamed.AdManager;
import unnamed.AdUnitIds;
import unnamed.PremiumState;

/**
 * Starts loading a screen's ads, as its {@link AdConfig} lists them.
 */
public final class AdsLoader {
    private AdsLoader() {
    }

    /**
     * Loads the config's full-screen ad and banner (with {@code withNative} also the native ad).
     * Premium users get none.
     */
    public static void load(@NonNull Activity activity, @NonNull AdConfig config,
                            @Nullable AdManager.LoadListener listener, boolean withNative) {
        if (PremiumState.INSTANCE.isPremium()) {
            return;
        }
        if (config.interstitialUnit != null) {
            AdManager.preload(activity, config.interstitialUnit);
        }
        if (config.bannerUnit != null) {
            AdManager.loadBanner(activity, config.bannerUnit, config.bannerSize, 1, true, listener);
        }
        if (withNative) {
            AdManager.loadNative(activity, AdUnitIds.nativeUnitId(), listener);
        }
    }
}
