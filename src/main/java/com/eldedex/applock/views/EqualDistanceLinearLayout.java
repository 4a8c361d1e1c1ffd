/*
 * A LinearLayout that spaces its children evenly and resizes them to equal shares. Every child
 * added after the first gets a zero-size Space of weight 1, so leftover room is split among the
 * gaps. onLayout sets each real child's width to the layout width divided by the number of
 * non-Space children.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.DimensionUtils;

public class EqualDistanceLinearLayout extends LinearLayout {
    /**
     * Read from the minMargin attribute in pixels, 0 when absent.
     */
    public int minMargin = 0;

    public EqualDistanceLinearLayout(Context context, @Nullable AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so both constructors go through the same attribute read.
        this(context, attrs, 0);
    }

    public EqualDistanceLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.EqualDistanceLinearLayout,
                array -> {
                    minMargin = array.getDimensionPixelSize(R.styleable.EqualDistanceLinearLayout_minMargin, 0);
                }
        );
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        addSpacer();
        super.addView(child, index, params);
    }

    public final void addSpacer() {
        // No spacer for the first child. The Space goes in at getChildCount(), after the
        // current last child.
        if(getChildCount() > 0) {
            Space space = new Space(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0, 1f);
            // Calls super.addView because going through this class's addView would add another
            // spacer. With child A present, appending B gives A, Space, B, while an explicit index
            // of 0 gives B, A, Space.
            super.addView(space, getChildCount(), params);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count, available, childSize;
        if(getOrientation() == LinearLayout.HORIZONTAL) {
            count = getChildCount();
            available = r - l;
            int realCount = 0;
            for(int i=0; i < count; i++) {
                if(!(getChildAt(i) instanceof Space)) {
                    realCount++;
                }
            }
            // Integer division drops the remainder, e.g. 1000px and 3 real children give 333 each.
            // With no real children the full width is used.
            childSize = realCount > 0 ? available/realCount : available;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                // Only adjust width for non-Space elements
                if (!(child instanceof Space)) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                    // Only fixed pixel widths are resized; MATCH_PARENT and WRAP_CONTENT are
                    // negative and are skipped. A fixed height keeps the aspect ratio, e.g. 100x50
                    // with childSize 300 becomes 300x150.
                    if(layoutParams.width > 0) {
                        if(layoutParams.height > 0) {
                            float ratio = (float) layoutParams.height / layoutParams.width;
                            layoutParams.width = childSize;
                            layoutParams.height = (int) (childSize * ratio);
                        } else {
                            layoutParams.width = childSize;
                        }
                    }
                }
            }
        } else {
            // Same computation as the horizontal branch, also based on r - l and also changing
            // widths.
            count = getChildCount();
            available = r - l;
            int realCount = 0;
            for(int i=0; i < count; i++) {
                if(!(getChildAt(i) instanceof Space)) {
                    realCount++;
                }
            }
            childSize = realCount > 0 ? available/realCount : available;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                // Only adjust width for non-Space elements
                if (!(child instanceof Space)) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                    if(layoutParams.width > 0) {
                        if(layoutParams.height > 0) {
                            float ratio = (float) layoutParams.height / layoutParams.width;
                            layoutParams.width = childSize;
                            layoutParams.height = (int) (childSize * ratio);
                        } else {
                            layoutParams.width = childSize;
                        }
                    }
                }
            }
        }
        // super.onLayout places children by their sizes from the last measure pass, so the params
        // changed above only take effect on a later measure.
        super.onLayout(changed, l, t, r, b);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(getParent() instanceof View) {
            ((View) getParent()).getMeasuredWidth();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
