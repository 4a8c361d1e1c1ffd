/*
 * A LinearLayout that sizes its own height through FullScreenHeightHelper and rescales child
 * weights. The constructors first fill the percent, multiplier and margins from XML. After that,
 * addView scales the weight of each attached child, and onMeasure replaces the parent's height
 * spec with one the helper builds from layoutHeightPercent.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eldedex.applock.R;

import unnamed.FullScreenHeightHelper;

public class BGNFullScreenLinearLayout extends LinearLayout {

    public float layoutHeightPercent;
    public float heightPercentMultiplier;
    public final FullScreenHeightHelper fullScreenHelper = new FullScreenHeightHelper(this);

    /**
     * Both constructors take an AttributeSet; readAttributes falls back to 1.0 percent, 1.0
     * multiplier and zero margins for missing attributes.
     */
    public BGNFullScreenLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public BGNFullScreenLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.BGNFullScreenLinearLayout);
        float marginTop = styleAttrs.getDimension(R.styleable.BGNFullScreenLinearLayout_customMarginTop,
                0);
        float marginBottom = styleAttrs.getDimension(R.styleable.BGNFullScreenLinearLayout_customMarginBottom,
                0);
        layoutHeightPercent = styleAttrs.getFloat(R.styleable.BGNFullScreenLinearLayout_layoutHeightPercent, 1.0f);
        heightPercentMultiplier = styleAttrs.getFloat(R.styleable.BGNFullScreenLinearLayout_heightPercentMultiplier, 1.0f);
        fullScreenHelper.setCustomMargins((int) marginTop, (int) marginBottom);
        styleAttrs.recycle();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Non-zero weights are multiplied, e.g. weight 2 with multiplier 0.5 becomes 1.
        // Zero-weight children and params of other types pass through unchanged.
        if(params instanceof LinearLayout.LayoutParams) {
            if(((LinearLayout.LayoutParams) params).weight != 0f) {
                ((LinearLayout.LayoutParams) params).weight *= heightPercentMultiplier;
            }
        }

        super.addView(child, index, params);
    }

    @Override
    public void onMeasure(int wSpec, int hSpec) {
        // hSpec is discarded, so the parent cannot impose a height; the helper decides it from
        // layoutHeightPercent.
        super.onMeasure(wSpec, fullScreenHelper.makeHeightMeasureSpec(layoutHeightPercent));
    }
}
