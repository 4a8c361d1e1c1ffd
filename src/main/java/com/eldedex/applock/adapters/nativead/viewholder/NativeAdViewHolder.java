/*
 * Shows a native ad inside the row, using the item view itself as the container. Null data, or a
 * lookup that finds no ad, hides the container. Otherwise the container is shown and an ad view is
 * added once, on the first bind that finds one.
 */
package com.eldedex.applock.adapters.nativead.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import unnamed.AdManager;

import com.eldedex.applock.adapters.core.BaseViewHolder;

import nativeads.NativeAdItem;

import utils.ViewConverter;
import unnamed.DimensionUtils;

public class NativeAdViewHolder extends BaseViewHolder<NativeAdItem> {
    private final ViewGroup adContainer;

    public NativeAdViewHolder(@NonNull View itemView) {
        super(itemView);
        adContainer = (ViewGroup) itemView;
    }

    @Override
    public void bind(NativeAdItem data) {
        if (data == null) {
            DimensionUtils.hide(adContainer);
            return;
        }

        DimensionUtils.show(adContainer);

        // A child means an ad view was added on an earlier bind, so the holder keeps that ad
        // rather than fetching another.
        if (adContainer.getChildCount() != 0) {
            return;
        }

        // The lookup result is converted to a view; an empty result becomes null and hides the
        // row.
        View nativeAdView = AdManager.findNativeAd(getContext(), data.getAdKey(), data.getAdConfig())
                .map(ViewConverter::toView)
                .orElse(null);
        if (nativeAdView == null) {
            DimensionUtils.hide(adContainer);
        } else {
            adContainer.addView(nativeAdView);
        }
    }
}
