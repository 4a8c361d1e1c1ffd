/*
 * Applies a DividerItem's spacing to the divider row: its horizontal margin goes to both start and
 * end, and its vertical margin to both top and bottom.
 */
package com.eldedex.applock.adapters.permissions.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.eldedex.applock.adapters.core.BaseViewHolder;

import permissionitems.DividerItem;

import unnamed.DimensionUtils;

public class DividerViewHolder extends BaseViewHolder<DividerItem> {
    public DividerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(DividerItem data) {
        // Every bind sets all four margins, so a recycled holder keeps no spacing from the item it
        // showed before.
        DimensionUtils.setMarginEnd(itemView, data.getHorizontalMargin());
        DimensionUtils.setMarginStart(itemView, data.getHorizontalMargin());
        DimensionUtils.setTopMargin(itemView, data.getVerticalMargin());
        DimensionUtils.setBottomMargin(itemView, data.getVerticalMargin());
    }
}
