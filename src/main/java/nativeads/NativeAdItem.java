package nativeads;

import androidx.annotation.NonNull;

import unnamed.AdSize;

/**
 * A list row for a native ad: the ad unit whose loaded ad it shows and the size that ad was loaded
 * at (see AdManager.findNativeAd).
 */
public class NativeAdItem {
    @NonNull
    private final String adKey;
    @NonNull
    private final AdSize adConfig;

    public NativeAdItem(@NonNull String adUnitId, @NonNull AdSize size) {
        this.adKey = adUnitId;
        this.adConfig = size;
    }

    /** The ad unit. */
    @NonNull
    public String getAdKey() {
        return adKey;
    }

    /** The size the unit's ad is loaded at. */
    @NonNull
    public AdSize getAdConfig() {
        return adConfig;
    }
}
