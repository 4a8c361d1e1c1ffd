/*
 * Binds a title row whose item view must itself be a TextView, since bind casts it directly; each
 * bind sets the item's title and the theme accent color.
 */
package com.eldedex.applock.adapters.applist.engine2.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import listitems.TitleItem;

import com.eldedex.applock.adapters.core.BaseViewHolder;

import unnamed.ThemeColors;

public class SectionViewHolder extends BaseViewHolder<TitleItem> {
    public SectionViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(TitleItem item) {
        ((TextView) itemView).setText(item.getTitle());
        ((TextView) itemView).setTextColor(ThemeColors.getAccentColor());
    }
}
