/*
 * Gives a ConstraintLayout a background color from ThemeColors, chosen once when the view is
 * built. Each constructor lets the superclass apply its attributes first. It then reads the custom
 * isActionView flag through DimensionUtils.withStyledAttributes, with readAttrs as the callback.
 * Only after that does it pick and set the color, because the choice depends on that flag. A later
 * theme or night-mode change does not recolor an existing instance.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.eldedex.applock.R;

import unnamed.DimensionUtils;
import unnamed.ThemeColors;

public class TintAwareConstraintLayout extends ConstraintLayout {

    /**
     * When true, the layout does not take the dark night-mode background and uses the normal
     * background color instead.
     */
    public boolean isActionView;

    public TintAwareConstraintLayout(@NonNull Context context) {
        super(context);
        DimensionUtils
                .withStyledAttributes(context, null, R.styleable.TintAwareConstraintLayout, this::readAttrs);
        setBackgroundColor(getBackgroundColor());
    }

    public TintAwareConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        DimensionUtils
                .withStyledAttributes(context, attrs, R.styleable.TintAwareConstraintLayout, this::readAttrs);
        setBackgroundColor(getBackgroundColor());
    }

    public TintAwareConstraintLayout(@NonNull Context context,
                                     @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DimensionUtils
                .withStyledAttributes(context, attrs, R.styleable.TintAwareConstraintLayout, this::readAttrs);
        setBackgroundColor(getBackgroundColor());
    }

    public TintAwareConstraintLayout(@NonNull Context context,
                                     @Nullable AttributeSet attrs,
                                     int defStyleAttr,
                                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        DimensionUtils
                .withStyledAttributes(context, attrs, R.styleable.TintAwareConstraintLayout, this::readAttrs);
        setBackgroundColor(getBackgroundColor());
    }

    /**
     * Callback for withStyledAttributes; a missing attribute leaves the flag false.
     */
    private void readAttrs(TypedArray attrs) {
        isActionView = attrs.getBoolean(R.styleable.TintAwareConstraintLayout_isActionView, false);
    }

    /**
     * Night mode is checked before edit mode, so a non-action view in night mode gets the dark
     * color even in the layout editor preview. Example: night mode with isActionView true falls
     * into the else branch and gets the first getEditModeColors entry in the editor, or
     * getBackgroundColor at runtime.
     */
    private int getBackgroundColor() {
        if (ThemeColors.isNightMode(getContext()) && !isActionView) {
            return ThemeColors.getDarkBackgroundColor();
        } else {
            if (isInEditMode()) {
                return ThemeColors.getEditModeColors(this)[0];
            }
            return ThemeColors.getBackgroundColor();
        }
    }
}
