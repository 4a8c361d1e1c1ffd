package ag;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.AdSize;
import unnamed.AdUnitIds;

/**
 * Which ads a screen loads: a full-screen ad unit and a banner unit with its size (either may be
 * missing).
 */
public final class AdConfig {
    @Nullable
    public final String interstitialUnit;
    @Nullable
    public final String bannerUnit;
    @NonNull
    public final AdSize bannerSize;

    public AdConfig(@Nullable String interstitialUnit, @Nullable String bannerUnit, @NonNull AdSize bannerSize) {
        this.interstitialUnit = interstitialUnit;
        this.bannerUnit = bannerUnit;
        this.bannerSize = bannerSize;
    }

    /** The main screen: the full-screen ad and a small banner. */
    @NonNull
    public static AdConfig homeAdConfig() {
        return new AdConfig(AdUnitIds.interstitial(), AdUnitIds.banner(), AdSize.BANNER);
    }
}
