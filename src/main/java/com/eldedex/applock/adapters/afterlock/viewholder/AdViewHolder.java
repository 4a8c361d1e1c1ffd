/*
 * Places an ad view into the row's container on each bind. A view carried by the item is reused;
 * otherwise a medium-rectangle banner is requested from AdManager. When no banner comes back, the
 * whole row is removed from its parent.
 */
package com.eldedex.applock.adapters.afterlock.viewholder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import unnamed.AdManager;
import unnamed.AdSize;

import com.syvano.ads.applovin.AppLovinViewHelper;
import com.eldedex.applock.adapters.core.BaseViewHolder;

import resultitems.AdItem;

public class AdViewHolder extends BaseViewHolder<AdItem> {
    private View mAddedAdView;

    @Override
    public void bind(AdItem data) {
        View adView = null;
        // The ad added by a previous bind is removed first, so a recycled holder never shows two
        // ads.
        if (mAddedAdView != null) {
            ((ViewGroup) itemView).removeView(mAddedAdView);
            mAddedAdView = null;
        }
        if (data.getAdView() instanceof View) {
            adView = (View) data.getAdView();
            AppLovinViewHelper.setupAdView(adView, AdSize.MEDIUM_RECTANGLE);

            // A view can have only one parent, so the ad is detached from wherever it was shown
            // before.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            ((ViewGroup) itemView).addView(adView);
            mAddedAdView = adView;
            if (adView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
                newParams.gravity = Gravity.CENTER_HORIZONTAL;
                adView.setLayoutParams(newParams);
            }
        } else {
            adView = AdManager.getBanner(AdSize.MEDIUM_RECTANGLE, data.getAdConfig(), true);

            // With no banner, the row itself leaves its parent, so no empty slot stays in the
            // list.
            if (adView != null) {
                ((ViewGroup) itemView).addView(adView);
                mAddedAdView = adView;
            } else if (itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
        }
    }

    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
