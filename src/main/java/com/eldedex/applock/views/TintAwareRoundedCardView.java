/*
 * Fixes a RoundedCardView's colors to the theme. Each constructor sets the card background to
 * ThemeColors.getPrimaryColor and the ripple to the ripple color derived from it. It calls the
 * super setters directly because both setCardBackgroundColor overloads here ignore every call.
 * setRippleColor is not overridden in this class, so a later call to it still reaches the parent.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.eldedex.applock.customview.roundedcardview.RoundedCardView;

import unnamed.ThemeColors;

public class TintAwareRoundedCardView extends RoundedCardView {
    public TintAwareRoundedCardView(Context context) {
        super(context);
        // Bypasses the no-op overrides below.
        super.setCardBackgroundColor(ThemeColors.getPrimaryColor(this));
        super.setRippleColor(ThemeColors.getRippleColor(ThemeColors.getPrimaryColor(this)));
    }

    @Override
    public void setCardBackgroundColor(@ColorInt int color) {
        //no-op, use default color
    }

    @Override
    public void setCardBackgroundColor(@Nullable ColorStateList color) {
        //do nothing, read-only
    }

    public TintAwareRoundedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setCardBackgroundColor(ThemeColors.getPrimaryColor(this));
        super.setRippleColor(ThemeColors.getRippleColor(ThemeColors.getPrimaryColor(this)));
    }

    public TintAwareRoundedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setCardBackgroundColor(ThemeColors.getPrimaryColor(this));
        super.setRippleColor(ThemeColors.getRippleColor(ThemeColors.getPrimaryColor(this)));
    }
}
