/*
 * A thin divider bar for IndicatorLayout. Its sizes come from dimension resources and its
 * background is a solid GradientDrawable in the theme's border color.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.eldedex.applock.R;

import unnamed.ThemeColors;

public class IndicatorDividerView extends View {
    /**
     * Pixel sizes read once in applyStyle during construction and passed to super.onMeasure in
     * place of the parent's specs.
     */
    public int dividerWidth;
    public int dividerHeight;

    public IndicatorDividerView(Context context) {
        super(context);
        applyStyle();
    }

    public final void applyStyle() {
        dividerWidth = getResources().getDimensionPixelSize(R.dimen.setup_indicator_line_width);
        dividerHeight = getResources().getDimensionPixelSize(R.dimen.setup_indicator_line_height);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ThemeColors.resolveColor(getContext(), R.attr.themedBorderColor));
        setBackground(gd);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(dividerWidth, dividerHeight);
    }
}
