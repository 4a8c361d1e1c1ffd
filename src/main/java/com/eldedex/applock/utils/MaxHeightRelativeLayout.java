/*
 * Caps a CardView's height at a size read from the MaxHeightRelativeLayout styleable. Both
 * constructors read that size, and onMeasure rewrites the height spec before the superclass
 * measures.
 */
package com.eldedex.applock.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.eldedex.applock.R;

public class MaxHeightRelativeLayout extends CardView {
    private final int maxHeight;

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRelativeLayout);
        // When the attribute is absent the value stays -1, which turns the cap off. Recycling the
        // TypedArray afterwards returns it for reuse.
        maxHeight = (int)a.getDimension(0, -1);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight != -1) {
            int nVertiSize = MeasureSpec.getSize(heightMeasureSpec);
            // A parent offering more than the cap, say 800px against a 500px cap, gets an EXACTLY
            // 500 spec. Smaller offers keep their original size and mode.
            if (nVertiSize > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRelativeLayout);
        maxHeight = (int)a.getDimension(0, -1);
        a.recycle();
    }
}
