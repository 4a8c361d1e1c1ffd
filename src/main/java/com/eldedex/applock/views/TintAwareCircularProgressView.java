/*
 * A CircularProgressView whose color is set once, at construction, to the progress color
 * ThemeColors derives from the theme's primary color.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import unnamed.ThemeColors;

public class TintAwareCircularProgressView extends CircularProgressView {
    public TintAwareCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setColor(ThemeColors.progressColorFor(ThemeColors.getPrimaryColor(this)));
    }
}
