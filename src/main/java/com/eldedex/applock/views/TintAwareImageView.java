/*
 * Tints an AppCompatImageView's image with one color: customColor, or ThemeColors.getPrimaryColor
 * when customColor is 0. The constructors that take attributes read customColor and
 * useBackgroundAsSource before updateTint runs, and setCustomColor reruns updateTint after a
 * change. setImageResource raises resourceChanging around its super call. That lets
 * setImageDrawable tell a drawable installed during a resource change from one set directly.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.eldedex.applock.R;

import unnamed.DimensionUtils;
import androidx.core.content.ContextCompat;
import unnamed.ThemeColors;
import androidx.core.widget.ImageViewCompat;

public class TintAwareImageView extends AppCompatImageView {
    /**
     * When set, the tint uses a contrasting color and the background ripple follows the theme.
     */
    public boolean useBackgroundAsSource = false;

    /**
     * 0 means unset and falls back to the primary color, so a fully transparent color cannot be
     * chosen as a custom tint.
     */
    public int customColor = 0;
    /**
     * Reset to 0 whenever the image changes; setImageResource skips a call whose id matches it.
     */
    public int lastResId = 0;
    /**
     * True while setImageResource is running.
     */
    public boolean resourceChanging = false;

    public TintAwareImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.TintAwareImageView, ta -> {
            useBackgroundAsSource = ta.getBoolean(R.styleable.TintAwareImageView_useBackgroundAsSource, false);
            customColor = ta.getColor(R.styleable.TintAwareImageView_customColor, 0);
        });
        updateTint();
    }

    /**
     * Example: with customColor 0 and useBackgroundAsSource true, the image is tinted with
     * ThemeColors.getContrastColor of the primary color. A RippleDrawable background keeps its
     * drawable and only gets a new ripple color. A StateListDrawable background is replaced by the
     * light or dark borderless ripple drawable, depending on ThemeColors.isLightColor of the
     * primary. Any other background, or none, is left alone.
     */
    private void updateTint() {
        int tintColor = customColor;
        if (tintColor == 0) {
            tintColor = ThemeColors.getPrimaryColor(this);
        }
        if (useBackgroundAsSource) {
            tintColor = ThemeColors.getContrastColor(tintColor);
            if (getBackground() instanceof RippleDrawable) {
                ((RippleDrawable) getBackground()).setColor(
                        ThemeColors.getRippleColor(ThemeColors.getPrimaryColor(this)));
            } else if (getBackground() instanceof StateListDrawable) {
                if (ThemeColors.isLightColor(ThemeColors.getPrimaryColor(this))) {
                    setBackground(ContextCompat
                                          .getDrawable(getContext(),
                                                       R.drawable.light_theme_ripple_background_borderless));
                } else {
                    setBackground(ContextCompat
                                          .getDrawable(getContext(),
                                                       R.drawable.dark_theme_ripple_background_borderless));

                }
            }
        }
        // A single-color list, so the tint is the same in every drawable state.
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(tintColor));
    }

    public void setCustomColor(@ColorInt int color) {
        // Returning on an equal color avoids recomputing the tint and touching the background
        // again.
        if (customColor == color) {
            return;
        }
        this.customColor = color;
        updateTint();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // lastResId is cleared only when the call does not come from inside setImageResource.
        if (!resourceChanging) {
            lastResId = 0;
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (lastResId == resId) {
            return;
        }
        lastResId = 0;
        // Raised around the super call so that any setImageDrawable it triggers counts as part of
        // this resource change.
        resourceChanging = true;
        super.setImageResource(resId);
        resourceChanging = false;
    }

    public TintAwareImageView(@NonNull Context context) {
        super(context);
        // No attributes are read here, so the tint starts from the primary color and
        // useBackgroundAsSource stays false.
        updateTint();
    }

    public TintAwareImageView(@NonNull Context context,
                              @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.TintAwareImageView, ta -> {
            useBackgroundAsSource = ta.getBoolean(R.styleable.TintAwareImageView_useBackgroundAsSource, false);
            customColor = ta.getColor(R.styleable.TintAwareImageView_customColor, 0);
        });
        updateTint();
    }
}
