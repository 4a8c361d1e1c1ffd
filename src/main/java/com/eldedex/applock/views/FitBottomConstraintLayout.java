/*
 * A ConstraintLayout that pins itself to fixedHeight after its first layout in which some child
 * ends below its top. At that point it zeroes a field of its own ConstraintLayout params, sets its
 * height through DimensionUtils and requests a new layout. From then on, onMeasure reports the
 * spec's width and fixedHeight without measuring children.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.DimensionUtils;

public class FitBottomConstraintLayout extends ConstraintLayout {
    public boolean bottomFitted = false;
    public int fixedHeight = 0;

    public FitBottomConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs once: after bottomFitted is set it never runs again. If no child has a
        // non-zero bottom, e.g. there are no children yet, it tries again on the next layout.
        if(!bottomFitted) {
            int maxBottom = 0;
            for(int i=0 ; i < getChildCount() ; i++) {
                maxBottom = Math.max(maxBottom, getChildAt(i).getBottom());
            }
            if(maxBottom != 0) {
                if(getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                    ((ConstraintLayout.LayoutParams)getLayoutParams()).j = 0;
                }
                DimensionUtils.setHeight(this, fixedHeight);
                bottomFitted = true;
                requestLayout();
            }
        }
    }

    @Override
    public void onMeasure(int wSpec, int hSpec) {
        if(!bottomFitted) {
            super.onMeasure(wSpec, hSpec);
        } else {
            int width = MeasureSpec.getSize(wSpec);
            setMeasuredDimension(width, fixedHeight);
        }
    }
}
