/*
 * A LinearLayout of numbered indicators separated by dividers, with a count of how many are
 * selected. Building alternates IndicatorView and IndicatorDividerView children, so the indicators
 * sit at even indexes. reset and advance change selectedCount, and updateSelection then marks the
 * indicators again.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;

public class IndicatorLayout extends LinearLayout {

    public int indicatorCount = 0;
    public int selectedCount = 0;

    public IndicatorLayout(Context context) {
        // There are no attributes here, so indicatorCount stays 0 and only updateSelection runs.
        super(context);
        buildIndicators();
    }

    public IndicatorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public IndicatorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(21)
    public IndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.IndicatorLayout);

        indicatorCount = styleAttrs.getInt(R.styleable.IndicatorLayout_indicatorCount, 0);

        styleAttrs.recycle();

        buildIndicators();
    }

    public void reset() {
        selectedCount = 0;
        updateSelection();
    }

    public void advance() {
        selectedCount++;
        updateSelection();
    }

    /**
     * Appends to any existing children, and each constructor calls it once. Three indicators give
     * indicator, divider, indicator, divider, indicator.
     */
    public final void buildIndicators() {
        for(int i=0; i < indicatorCount; i++) {
            if(i > 0) {
                LinearLayout.LayoutParams params = generateDefaultLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL;
                addView(new IndicatorDividerView(getContext()), params);
            }
            addView(new IndicatorView(getContext(), i + 1));
        }
        updateSelection();
    }

    public final void updateSelection() {
        int selectionPosition = 0;
        // Stepping by 2 visits only the indicators. Indicator k, counted from 0, is selected when
        // selectedCount >= k, so selectedCount 0 already selects the first one and 1 selects the
        // first two. Advancing past the count leaves all of them selected.
        for(int i=0; i < getChildCount(); i+=2) {
            View child = getChildAt(i);
            child.setSelected(selectedCount >= selectionPosition);
            ++selectionPosition;
        }
    }
}
