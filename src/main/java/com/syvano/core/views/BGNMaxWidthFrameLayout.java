/*
 * Caps a FrameLayout's measured size at the smaller of an XML maximum and the display size minus a
 * 24dp margin. Both maximums default to 400dp. The caps are worked out again on every measure pass
 * from the current display metrics, so they follow changes to the display size.
 */
package com.syvano.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import utils.ActivityUtils;
import unnamed.DimensionUtils;

import com.syvano.core.R;

public class BGNMaxWidthFrameLayout extends FrameLayout {
    /**
     * Filled through the styled-attributes callback in the constructors; only the XML constructors
     * are shown, and they are the only places that assign these fields.
     */
    private int maxWidth;
    private int maxHeight;

    public BGNMaxWidthFrameLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.BGNMaxWidthFrameLayout, typedArray -> {
            maxWidth = typedArray.getDimensionPixelSize(R.styleable.BGNMaxWidthFrameLayout_maxWidth, DimensionUtils.dpToPx(context, 400));
            maxHeight = typedArray.getDimensionPixelSize(R.styleable.BGNMaxWidthFrameLayout_maxHeight, DimensionUtils.dpToPx(context, 400));
        });
    }

    private int getScreenHeight() {
        // The display height minus 24dp. For example, a 2000px display where 24dp equals 72px
        // gives 1928px.
        return getContext().getResources().getDisplayMetrics().heightPixels - DimensionUtils.dpToPx(getContext(), 24);
    }

    private int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels - DimensionUtils.dpToPx(getContext(), 24);
    }

    private int getTargetHeight() {
        // Uses whichever limit is tighter. For example, a 1200px maximum against a 1928px screen
        // bound gives 1928 → 1200.
        return Math.min(getScreenHeight(), maxHeight);
    }

    private int getTargetWidth() {
        return Math.min(getScreenWidth(), maxWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each incoming size is bounded by ActivityUtils.clamp between 0 and the target, and the
        // parent's mode is kept. For example, an EXACTLY 1080px width with a 1008px target becomes
        // EXACTLY 1008px.
        super.onMeasure(MeasureSpec.makeMeasureSpec(ActivityUtils.clamp(MeasureSpec.getSize(widthMeasureSpec), 0, getTargetWidth()), MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(ActivityUtils.clamp(MeasureSpec.getSize(heightMeasureSpec), 0, getTargetHeight()), MeasureSpec.getMode(heightMeasureSpec)));
    }

    public BGNMaxWidthFrameLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.BGNMaxWidthFrameLayout, typedArray -> {
            maxWidth = typedArray.getDimensionPixelSize(R.styleable.BGNMaxWidthFrameLayout_maxWidth, DimensionUtils.dpToPx(context, 400));
            maxHeight = typedArray.getDimensionPixelSize(R.styleable.BGNMaxWidthFrameLayout_maxHeight, DimensionUtils.dpToPx(context, 400));
        });
    }
}
