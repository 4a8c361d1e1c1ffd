/*
 * Measures as a frame layout whose height is capped by the `maxHeightFrame` dimension read once at
 * construction. `onMeasure` rewrites the incoming height spec according to its mode, so the cap
 * holds whether the parent gives an exact, bounded or unbounded height. `FrameLayout` then
 * measures children against the rewritten spec.
 */
package com.eldedex.applock.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

public class MaxHeightFrameLayout extends FrameLayout {
    /**
     * Cap in pixels; -1 when the attribute is absent.
     */
    public final int maxHeight;

    public MaxHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes `defStyleAttr` 0, so no default style attribute supplies the cap.
        this(context, attrs, 0);
    }

    public MaxHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightFrameLayout, defStyleAttr, 0);
        this.maxHeight = (int) a.getDimension(R.styleable.MaxHeightFrameLayout_maxHeightFrame, -1);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any cap of zero or less, including the -1 default, leaves measurement untouched.
        if (maxHeight > 0) {
            int finalHeight;
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            int measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);

            switch (measuredHeightMode) {
                case MeasureSpec.AT_MOST: {
                    // Keeps the tighter bound: a parent limit of 1000 with a cap of 400 gives
                    // AT_MOST 400.
                    finalHeight = Math.min(measuredHeight, maxHeight);

                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.AT_MOST);
                    break;
                }
                case MeasureSpec.UNSPECIFIED: {
                    // An unbounded spec becomes AT_MOST the cap, so content may be shorter but
                    // never taller.
                    finalHeight = maxHeight;

                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.AT_MOST);
                    break;
                }
                case MeasureSpec.EXACTLY: {
                    // Stays exact but shrinks: EXACTLY 800 with cap 400 gives EXACTLY 400, while
                    // EXACTLY 300 stays 300.
                    finalHeight = Math.min(measuredHeight, maxHeight);

                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY);
                    break;
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
