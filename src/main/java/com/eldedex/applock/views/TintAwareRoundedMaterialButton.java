/*
 * Colors a RoundedMaterialButton from ThemeColors and four optional attributes. The constructors
 * that take attributes read customColor, customBackgroundColor, overrideTextColor and
 * isOutlinedButton, then call updateColors. updateColors sets the background tint, the stroke
 * color for outlined buttons and, unless turned off, a contrasting text color. setCustomColor
 * changes the base color at runtime and tells the parent whether a custom color is in use.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.eldedex.applock.customview.RoundedMaterialButton;

import unnamed.DimensionUtils;
import unnamed.ThemeColors;

public class TintAwareRoundedMaterialButton extends RoundedMaterialButton {

    /**
     * 0 means unset for both colors, so a fully transparent color cannot be chosen.
     * customBackgroundColor affects only outlined buttons.
     */
    public int customColor = 0;
    public int customBackgroundColor = 0;
    public boolean overrideTextColor = true;
    public boolean isOutlinedButton = false;

    public TintAwareRoundedMaterialButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.TintAwareRoundedMaterialButton, a -> {
            customColor = a.getColor(R.styleable.TintAwareRoundedMaterialButton_customColor, 0);
            overrideTextColor = a.getBoolean(R.styleable.TintAwareRoundedMaterialButton_overrideTextColor, true);
            isOutlinedButton = a.getBoolean(R.styleable.TintAwareRoundedMaterialButton_isOutlinedButton, false);
            customBackgroundColor = a.getColor(R.styleable.TintAwareRoundedMaterialButton_customBackgroundColor, 0);
        });
        updateColors();
    }

    @Override
    public boolean isUseCustomColor() {
        // Outlined buttons always report a custom color, whatever the parent's flag says.
        return isOutlinedButton || super.isUseCustomColor();
    }

    /**
     * The base color is customColor, or else the edit-mode or theme background. A filled button is
     * tinted with the base color, and its text contrasts with it. An outlined button is tinted
     * with customBackgroundColor or the accent color, draws its stroke in the base color, and
     * takes text that contrasts with the tint. Example: an outlined button with both colors 0 gets
     * an accent fill, a theme-background stroke and text contrasting the accent.
     */
    public final void updateColors() {
        int backgroundColor = customColor;
        if (backgroundColor == 0) {
            if (isInEditMode()) {
                backgroundColor = ThemeColors.getEditModeColors(this)[0];
            } else {
                backgroundColor = ThemeColors.getBackgroundColor();
            }
        }

        // Custom background color overrides default Accent color.
        int backgroundTintColor = customBackgroundColor == 0 ? ThemeColors.getAccentColor(this)
                                                             : customBackgroundColor;
        final int textColor = ThemeColors
                .getContrastColor(isOutlinedButton ? backgroundTintColor : backgroundColor);
        if (isOutlinedButton) {
            this.setSupportBackgroundTintList(ThemeColors.toColorStateList(backgroundTintColor));
            setStrokeColor(ColorStateList.valueOf(backgroundColor));
        } else {
            this.setSupportBackgroundTintList(ThemeColors.toColorStateList(backgroundColor));
        }
        if (overrideTextColor) {
            setTextColor(textColor);
        }
    }

    public void setCustomColor(int color) {
        customColor = color;
        // Passing 0 turns the custom color off in the parent and brings back the theme base color.
        setUseCustomColor(customColor != 0);
        updateColors();
    }

    public TintAwareRoundedMaterialButton(@NonNull Context context) {
        super(context);
        updateColors();
    }

    public TintAwareRoundedMaterialButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.TintAwareRoundedMaterialButton, a -> {
            customColor = a.getColor(R.styleable.TintAwareRoundedMaterialButton_customColor, 0);
            overrideTextColor = a.getBoolean(R.styleable.TintAwareRoundedMaterialButton_overrideTextColor, true);
            isOutlinedButton = a.getBoolean(R.styleable.TintAwareRoundedMaterialButton_isOutlinedButton, false);
            customBackgroundColor = a.getColor(R.styleable.TintAwareRoundedMaterialButton_customBackgroundColor, 0);
        });
        updateColors();
    }
}
