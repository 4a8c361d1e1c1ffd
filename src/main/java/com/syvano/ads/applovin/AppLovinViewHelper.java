package com.syvano.ads.applovin;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import unnamed.AdSize;
import unnamed.DimensionUtils;

/**
 * Sizes an ad view for the ad format it shows, before it is placed in a container.
 */
public final class AppLovinViewHelper {
    private AppLovinViewHelper() {
    }

    /** Gives the view the format's size in dp: 320 x 50 for a banner, 300 x 250 for a medium rectangle. */
    public static void setupAdView(@NonNull View adView, @NonNull AdSize size) {
        int widthDp = size == AdSize.MEDIUM_RECTANGLE ? 300 : 320;
        int heightDp = size == AdSize.MEDIUM_RECTANGLE ? 250 : 50;
        int width = DimensionUtils.dpToPx(adView.getContext(), widthDp);
        int height = DimensionUtils.dpToPx(adView.getContext(), heightDp);
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        if (params == null) {
            adView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            adView.setLayoutParams(params);
        }
    }
}
