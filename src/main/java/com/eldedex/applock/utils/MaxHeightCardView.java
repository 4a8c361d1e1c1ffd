/*
 * Measures as a card view whose height is capped by the `maxHeight` dimension from the
 * `MaxHeightCardView` styleable. Each constructor reads that attribute once. `onMeasure` replaces
 * an oversized height spec before the parent card measures.
 */
package com.eldedex.applock.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.eldedex.applock.views.MarginAwareCardView;

public class MaxHeightCardView extends MarginAwareCardView {

    /**
     * Cap in pixels, truncated from the dimension; -1 when the attribute is absent, which turns
     * the cap off.
     */
    public final int maxHeight;

    public MaxHeightCardView(@NonNull Context context) {
        super(context);

        // With no `AttributeSet`, the attribute can only come from the context's theme.
        TypedArray a = context.obtainStyledAttributes(R.styleable.MaxHeightCardView);
        this.maxHeight = (int) a.getDimension(R.styleable.MaxHeightCardView_maxHeight, -1);
        a.recycle();
    }

    public MaxHeightCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightCardView);
        this.maxHeight = (int) a.getDimension(R.styleable.MaxHeightCardView_maxHeight, -1);
        a.recycle();
    }

    public MaxHeightCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightCardView);
        this.maxHeight = (int) a.getDimension(R.styleable.MaxHeightCardView_maxHeight, -1);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the exact value -1 disables the cap.
        if (maxHeight != -1) {
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Only constrain the height when it exceeds the maximum
            if (measuredHeight > maxHeight) {
                // The spec's mode is ignored: a 900 px spec with a 600 px cap becomes EXACTLY 600,
                // so the card is 600 tall even if its content is shorter. An UNSPECIFIED spec of
                // size 0 passes through uncapped.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
