package com.eldedex.applock.adapters.permissions.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.eldedex.applock.adapters.core.BaseViewHolder;

import permissions.DividerItem;

import utils.ViewUtils;

public class DividerViewHolder extends BaseViewHolder<DividerItem> {
    public DividerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(DividerItem data) {
        // One horizontal margin is applied to both start and end, and one vertical margin to both
        // top and bottom, so the divider stays centred.
        ViewUtils.setMarginEnd(itemView, data.getHorizontalMargin());
        ViewUtils.setMarginStart(itemView, data.getHorizontalMargin());
        ViewUtils.setMarginTop(itemView, data.getVerticalMargin());
        ViewUtils.setMarginBottom(itemView, data.getVerticalMargin());
    }
}
