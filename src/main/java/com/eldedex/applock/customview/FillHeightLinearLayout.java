/*
 * Linear layout whose height is always measured against the full display height rather than the
 * size the parent offers.
 */
package com.eldedex.applock.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class FillHeightLinearLayout extends LinearLayout {
    public FillHeightLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FillHeightLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Keeps the parent's measure mode but swaps in the display height in pixels, so under
        // AT_MOST or EXACTLY the layout may be as tall as the screen even inside a shorter parent.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(dm.heightPixels), MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
