/*
 * Limits the height of a ScrollView to a pixel cap taken from XML. A cap of 0 or a missing
 * attribute leaves measuring unchanged.
 */
package com.syvano.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.syvano.core.R;

public class BGNMaxHeightScrollView extends ScrollView {

    private int maxHeight;

    public BGNMaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGNMaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        maxHeight = 0;
        parseAttrs(context, attrs);

        // The content is not stretched to fill the viewport.
        setFillViewport(false);
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BGNMaxHeightScrollView);
        maxHeight = array.getDimensionPixelSize(R.styleable.BGNMaxHeightScrollView_maxHeight, 0);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight == 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
