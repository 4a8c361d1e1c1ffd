/*
 * Limits a LinearLayout's height to the maxHeight attribute by rewriting the height spec during
 * measurement.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.DimensionUtils;

public class MaxHeightLinearLayout extends LinearLayout {
    public int maxHeight = 0;

    public MaxHeightLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final MaxHeightLinearLayout v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.MaxHeightLinearLayout, typedArray -> v.maxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightLinearLayout_maxHeight, 0));
    }

    @Override
    public void onMeasure(int width, int height) {
        // With maxHeight 0 the parent's specs pass through; otherwise the parent's height spec is
        // replaced outright by AT_MOST maxHeight, so a parent offering less than maxHeight is not
        // honoured.
        if (0 == maxHeight)
            super.onMeasure(width, height);
        else
            super.onMeasure(width, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
