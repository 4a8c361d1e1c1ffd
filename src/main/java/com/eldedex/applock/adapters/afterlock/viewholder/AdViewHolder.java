package com.eldedex.applock.adapters.afterlock.viewholder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ads.AdManager;

import com.syvano.ads.applovin.AppLovinViewHelper;
import com.eldedex.applock.adapters.core.BaseViewHolder;

import items.AdItem;

import theme.AppThemeSettings;

import util.AdViewFactory;

/**
 * Puts either a ready ad view or one built from the item's ad config into the item container.
 */
public class AdViewHolder extends BaseViewHolder<AdItem> {
    @Override
    public void bind(AdItem data) {
        View adView = null;
        // A ready View is attached directly. It is centered horizontally only when its layout
        // params are FrameLayout params.
        if (data.getAdView() instanceof View) {
            adView = (View) data.getAdView();
            AppLovinViewHelper.setupAdView(adView, AppThemeSettings.getAdSize());

            ((ViewGroup) itemView).addView(adView);
            if (adView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
                newParams.gravity = Gravity.CENTER_HORIZONTAL;
                adView.setLayoutParams(newParams);
            }
        } else {
            adView = AdManager.createAdView(getContext(), data.getAdView(), data.getAdConfig())
                    .map(AdViewFactory::createView)
                    .orElse(null);

            // If no ad view can be built, the holder removes its own item view from its parent so
            // no empty slot remains.
            if (adView != null) {
                ((ViewGroup) itemView).addView(adView);
            } else if (itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
        }
    }

    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
