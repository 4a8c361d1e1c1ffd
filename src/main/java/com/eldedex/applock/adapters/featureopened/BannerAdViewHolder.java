/*
 * Puts an ad view, received as the bound item, into the row's card container at a fixed 300 by 250
 * dp size, coloured with the theme accent.
 */
package com.eldedex.applock.adapters.featureopened;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import androidx.annotation.NonNull;

import com.eldedex.applock.adapters.LifecycleAwareItemViewHolder;

import unnamed.BaseAdapter;
import unnamed.DimensionUtils;
import unnamed.ThemeColors;
import unnamed.ViewColorHelper;

class BannerAdViewHolder extends LifecycleAwareItemViewHolder<Object> {

    private ViewGroup adCardView;

    public BannerAdViewHolder(@NonNull BaseAdapter<Object> adapter, @NonNull View itemView) {
        super(adapter, itemView);
    }

    @Override
    public void bindItem(Object item) {
        // A null item leaves the card container untouched.
        if (item == null) {
            return;
        }

        final View existingAdView = (View) item;
        // A view may have only one parent, and adding one that still has a parent throws
        // IllegalStateException. Detaching it first lets the same ad view move into whichever
        // holder binds it.
        if (existingAdView.getParent() instanceof ViewManager) {
            ((ViewManager) existingAdView.getParent()).removeView(existingAdView);
        }

        DimensionUtils.setWidth(existingAdView, DimensionUtils.dpToPx(getContext(), 300));
        DimensionUtils.setHeight(existingAdView, DimensionUtils.dpToPx(getContext(), 250));
        ViewColorHelper.applyColor(existingAdView, ThemeColors.getAccentColor());
        adCardView.addView(existingAdView);
    };
}
