/*
 * A tab button whose colours follow its selected state: a selected tab is filled with the theme's
 * success or fail text colour, chosen by successTab, and an unselected tab gets a fill of 0. Each
 * constructor turns off all-caps and reads the isSuccessTab and isSelected attributes, and the
 * setSelected override recolours the button on every selection change.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.eldedex.applock.R;

import unnamed.DimensionUtils;
import unnamed.ThemeColors;

public class LockAttemptsTabButton extends MaterialButton {
    /**
     * Picks which theme colour fills the tab when selected; read once from the isSuccessTab
     * attribute.
     */
    public boolean successTab;

    public LockAttemptsTabButton(@NonNull Context context) {
        super(context);
        setAllCaps(false);  // So that the button text isn't in ALL CAPS
        final LockAttemptsTabButton v = this;
        DimensionUtils.withStyledAttributes(context, null, R.styleable.LockAttemptsTabButton, typedArray -> {
            // successTab is assigned before setSelected so that the colour update that setSelected
            // triggers already knows which colour to use.
            v.successTab = typedArray.getBoolean(R.styleable.LockAttemptsTabButton_isSuccessTab, false);
            v.setSelected(typedArray.getBoolean(R.styleable.LockAttemptsTabButton_isSelected, false));
        });
    }

    public LockAttemptsTabButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);  // So that the button text isn't in ALL CAPS
        final LockAttemptsTabButton v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.LockAttemptsTabButton, typedArray -> {
            v.successTab = typedArray.getBoolean(R.styleable.LockAttemptsTabButton_isSuccessTab, false);
            v.setSelected(typedArray.getBoolean(R.styleable.LockAttemptsTabButton_isSelected, false));
        });
    }

    public LockAttemptsTabButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        setAllCaps(false);  // So that the button text isn't in ALL CAPS
        final LockAttemptsTabButton v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.LockAttemptsTabButton, typedArray -> {
            v.successTab = typedArray.getBoolean(R.styleable.LockAttemptsTabButton_isSuccessTab, false);
            v.setSelected(typedArray.getBoolean(R.styleable.LockAttemptsTabButton_isSelected, false));
        });
    }

    private void updateColors() {
        // Example: a selected success tab resolves themedSuccessTextColor, while any unselected
        // tab gets 0, which is fully transparent, and its text and ripple colours are then derived
        // from that 0.
        int backgroundColor = isSelected() ? ThemeColors.resolveColor(getContext(),
                successTab ? R.attr.themedSuccessTextColor : R.attr.themedFailTextColor) : 0;
        int textColor = ThemeColors.getContrastColor(backgroundColor);
        // Only the ripple's default colour is kept and wrapped in a single-colour list, so the
        // ripple does not vary with state.
        int rippleColor = ThemeColors.getRippleColor(backgroundColor).getDefaultColor();
        setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        setRippleColor(ColorStateList.valueOf(rippleColor));
        setTextColor(textColor);
    }

    @Override
    public void setSelected(boolean selected) {
        // Super runs first so that isSelected() inside updateColors already returns the new value.
        super.setSelected(selected);
        updateColors();
    }

}
