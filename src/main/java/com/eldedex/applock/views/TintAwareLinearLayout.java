/*
 * Gives a LinearLayout a background color picked once when the view is built. In night mode it
 * uses ThemeColors.getDarkBackgroundColor. Otherwise it uses the first getEditModeColors entry in
 * the layout editor, or ThemeColors.getBackgroundColor at runtime. Each constructor applies the
 * color after the superclass finishes, and nothing recolors the layout later.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import unnamed.ThemeColors;

public class TintAwareLinearLayout extends LinearLayout {

    public TintAwareLinearLayout(Context context) {
        super(context);
        setBackgroundColor(getBackgroundColor());
    }

    /**
     * Night mode is checked before edit mode, so a night-mode editor preview shows the dark color.
     */
    private int getBackgroundColor() {
        if (ThemeColors.isNightMode(getContext())) {
            return ThemeColors.getDarkBackgroundColor();
        } else {
            if (isInEditMode()) {
                return ThemeColors.getEditModeColors(this)[0];
            }
            return ThemeColors.getBackgroundColor();
        }
    }

    public TintAwareLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getBackgroundColor());
    }

    public TintAwareLinearLayout(Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(getBackgroundColor());
    }

    @TargetApi(21)
    public TintAwareLinearLayout(Context context,
                                 AttributeSet attrs,
                                 int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundColor(getBackgroundColor());
    }
}
