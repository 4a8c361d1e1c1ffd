/*
 * Shows how many attempts were left out of the collapsed icon strip, on a background tinted from
 * the theme's primary color.
 */
package com.eldedex.applock.adapters.lockattemptscreen.viewholder;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;

import lockattemptitems.MoreIconsItem;

import unnamed.ThemeColors;

public class MoreIconsViewHolder extends BaseViewHolder<MoreIconsItem> {
    private final TextView countTextView;

    public MoreIconsViewHolder(@NonNull View itemView) {
        super(itemView);
        countTextView = findViewById(R.id.tv_count);
        // SRC_IN keeps the shape of the background drawable but replaces its colors with the tint.
        // A layout without a background skips the tint entirely.
        if (countTextView.getBackground() != null) {
            int backgroundColor = ThemeColors.getTintColor(ThemeColors.getPrimaryColor());
            countTextView.getBackground().setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    public void bind(MoreIconsItem data) {
        countTextView.setText(getContext().getString(R.string.lock_attempts_more_count, data.getRemainingCount()));
    }
}
