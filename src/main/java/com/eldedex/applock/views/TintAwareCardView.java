/*
 * A MaterialCardView that takes its background color from the theme's primary color and its ripple
 * from a color derived from it. Later background color changes are ignored.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import unnamed.ThemeColors;

public class TintAwareCardView extends MaterialCardView {

    public TintAwareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // super is called directly because this class's own setCardBackgroundColor overloads do
        // nothing.
        super.setCardBackgroundColor(ThemeColors.getPrimaryColor(this));
        super.setRippleColor(ThemeColors.getRippleColor(ThemeColors.getPrimaryColor(this)));
    }

    @Override
    public void setCardBackgroundColor(int color) {
        // Don't allow
    }

    @Override
    public void setCardBackgroundColor(@Nullable ColorStateList color) {
        // Don't allow
    }
}
