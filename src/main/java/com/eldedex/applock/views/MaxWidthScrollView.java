/*
 * Centres a ScrollView's child within maxWidth pixels by converting width beyond maxWidth into
 * equal left and right padding before each measure. maxWidth comes from the maxWidth attribute,
 * with the allowed_max_width dimension as fallback and as the only source for the code-only
 * constructor. Horizontal padding from layout attributes is replaced, not added to.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.CommonUtils;
import unnamed.DimensionUtils;

public class MaxWidthScrollView extends ScrollView {
    /**
     * The 0 is replaced in every constructor before any measure.
     */
    public int maxWidth = 0;

    public MaxWidthScrollView(@NonNull Context context) {
        super(context);
        maxWidth = getResources().getDimensionPixelSize(R.dimen.allowed_max_width);
    }

    public MaxWidthScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final MaxWidthScrollView v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.MaxWidthScrollView,
                          typedArray -> {
                              v.maxWidth = typedArray.getDimensionPixelSize(R.styleable.MaxWidthScrollView_maxWidth, v.getResources().getDimensionPixelSize(R.dimen.allowed_max_width));
                          });
    }

    public MaxWidthScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final MaxWidthScrollView v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.MaxWidthScrollView,
                          typedArray -> {
                              v.maxWidth = typedArray.getDimensionPixelSize(R.styleable.MaxWidthScrollView_maxWidth, v.getResources().getDimensionPixelSize(R.dimen.allowed_max_width));
                          });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pad both sides equally so that the content is at most maxWidth wide and centered
        int sideExcessWidth = (MeasureSpec.getSize(widthMeasureSpec) - maxWidth) / 2;
        // Ensure smallest side excess is not less than 0
        sideExcessWidth = CommonUtils.clamp(sideExcessWidth, 0, MeasureSpec.getSize(widthMeasureSpec));

        // Symmetric padding only if the current padding values are not already appropriate
        if (getPaddingLeft() != sideExcessWidth || getPaddingRight() != sideExcessWidth) {
            // Example: a 720px spec with maxWidth 600 gives 60px per side; an exact 600px spec
            // gives 0.
            setPadding(sideExcessWidth, getPaddingTop(), sideExcessWidth, getPaddingBottom());
        }

        // Measures after padding so the child sees the narrowed width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
