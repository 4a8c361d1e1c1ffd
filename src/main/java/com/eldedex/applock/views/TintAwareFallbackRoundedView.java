/*
 * Fixes a FallbackRoundedView's colors to the theme. Each constructor sets the card background to
 * ThemeColors.getPrimaryColor and the ripple to the ripple color derived from that primary. It
 * calls the super setters directly because this class turns its own setCardBackgroundColor(int)
 * and setRippleColor(ColorStateList) into no-ops. Later calls through those two setters change
 * nothing.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.customview.roundedcardview.FallbackRoundedView;

import unnamed.ThemeColors;

public class TintAwareFallbackRoundedView extends FallbackRoundedView {
    public TintAwareFallbackRoundedView(@NonNull Context context) {
        super(context);
        // Goes through super, because the overridden setter below ignores every call.
        super.setCardBackgroundColor(ThemeColors.getPrimaryColor(this));
        super.setRippleColor(ThemeColors.getRippleColor(ThemeColors.getPrimaryColor(this)));
    }

    @Override
    public void setCardBackgroundColor(@ColorInt int color) {
        //no-op, use default color
    }

    @Override
    public void setRippleColor(@Nullable ColorStateList color) {
        //do nothing, read-only
    }

    public TintAwareFallbackRoundedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        super.setCardBackgroundColor(ThemeColors.getPrimaryColor(this));
        super.setRippleColor(ThemeColors.getRippleColor(ThemeColors.getPrimaryColor(this)));
    }

    public TintAwareFallbackRoundedView(@NonNull Context context,
                                        @Nullable AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setCardBackgroundColor(ThemeColors.getPrimaryColor(this));
        super.setRippleColor(ThemeColors.getRippleColor(ThemeColors.getPrimaryColor(this)));
    }
}
