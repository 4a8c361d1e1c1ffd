/*
 * A ConstraintLayout whose measured height comes from FullScreenHeightHelper instead of the
 * parent's height spec. Each constructor reads the XML attributes into the percent, multiplier and
 * margin settings before any child is attached. Children inflated from XML therefore see the final
 * multiplier when addView rescales their percent heights. On every measure pass, onMeasure hands
 * the stored percent to the helper.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.eldedex.applock.R;

import unnamed.FullScreenHeightHelper;

public class BGNFullScreenConstraintLayout extends ConstraintLayout {

    /**
     * Fraction handed to the helper on each measure pass; 1.0 when the attribute is absent.
     */
    public float layoutHeightPercent;
    public float heightPercentMultiplier;
    public boolean fitLayoutToChildren;
    public final FullScreenHeightHelper fullScreenHelper = new FullScreenHeightHelper(this);

    public boolean initialized = false;
    public int childrenHeight = 0;

    /**
     * Passes null attributes, so every setting keeps the fallback value given in readAttributes.
     */
    public BGNFullScreenConstraintLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public BGNFullScreenConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public BGNFullScreenConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(21)
    public BGNFullScreenConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only ConstraintLayout params are touched. A matchConstraintPercentHeight value other than exactly 1.0 is scaled by
        // heightPercentMultiplier before the child is attached, e.g. 0.4 with multiplier 0.5
        // becomes 0.2. The default multiplier of 1.0 leaves it unchanged.
        if(params instanceof ConstraintLayout.LayoutParams) {
            if(((ConstraintLayout.LayoutParams) params).matchConstraintPercentHeight != 1.0f) {
                ((ConstraintLayout.LayoutParams) params).matchConstraintPercentHeight *= heightPercentMultiplier;
            }
        }

        super.addView(child, index, params);
    }

    /**
     * Runs from each constructor after the field initializers, so fullScreenHelper already exists
     * here. The dimension margins are truncated to int before they reach the helper, e.g. 12.7px
     * becomes 12.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.BGNFullScreenConstraintLayout);

        float marginTop = styleAttrs.getDimension(R.styleable.BGNFullScreenConstraintLayout_customMarginTop,
                0);

        float marginBottom = styleAttrs.getDimension(R.styleable.BGNFullScreenConstraintLayout_customMarginBottom,
                0);

        layoutHeightPercent = styleAttrs.getFloat(R.styleable.BGNFullScreenConstraintLayout_layoutHeightPercent, 1.0f);
        heightPercentMultiplier = styleAttrs.getFloat(R.styleable.BGNFullScreenConstraintLayout_heightPercentMultiplier, 1.0f);
        fitLayoutToChildren = styleAttrs.getBoolean(R.styleable.BGNFullScreenConstraintLayout_fitLayoutToChildren, false);
        fullScreenHelper.setCustomMargins((int) marginTop, (int) marginBottom);

        // All values are copied into fields first, because the TypedArray must not be read after
        // it is recycled.
        styleAttrs.recycle();
    }

    /**
     * Only wSpec from the parent is kept; the height spec is built by the helper from
     * layoutHeightPercent, whatever hSpec holds.
     */
    @Override
    public void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, fullScreenHelper.makeHeightMeasureSpec(layoutHeightPercent));
    }

}
