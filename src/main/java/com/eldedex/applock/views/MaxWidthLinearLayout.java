/*
 * Keeps a LinearLayout's children within maxWidth pixels, centred, by turning any extra width into
 * equal left and right padding on each measure. maxWidth comes from the maxWidth attribute, or
 * from the allowed_max_width dimension when the attribute is absent or the view is built from
 * code. Any horizontal padding set elsewhere is overwritten.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.CommonUtils;
import unnamed.DimensionUtils;

public class MaxWidthLinearLayout extends LinearLayout {
    /**
     * Pixel cap; a value of 0 makes each side's padding half the whole width, leaving no room for
     * the children.
     */
    public int maxWidth;

    public MaxWidthLinearLayout(Context context) {
        super(context);
        maxWidth = getResources().getDimensionPixelSize(R.dimen.allowed_max_width);
    }

    public MaxWidthLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        final MaxWidthLinearLayout v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.MaxWidthLinearLayout,
                          typedArray -> {
                              v.maxWidth = typedArray.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidth, getResources().getDimensionPixelSize(R.dimen.allowed_max_width));
                          });
    }

    public MaxWidthLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);

        final MaxWidthLinearLayout v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.MaxWidthLinearLayout,
                          typedArray -> {
                              v.maxWidth = typedArray.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidth, getResources().getDimensionPixelSize(R.dimen.allowed_max_width));
                          });
    }

    /**
     * The four-argument LinearLayout constructor exists only from API level 21, hence the target
     * annotation.
     */
    @TargetApi(21)
    public MaxWidthLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final MaxWidthLinearLayout v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.MaxWidthLinearLayout,
                typedArray -> {
                    v.maxWidth = typedArray.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidth, getResources().getDimensionPixelSize(R.dimen.allowed_max_width));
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
            // Example: a 1000px spec with maxWidth 600 gives (1000 - 600) / 2 = 200px per side; a
            // 500px spec gives -50, clamped to 0.
            setPadding(sideExcessWidth, getPaddingTop(), sideExcessWidth, getPaddingBottom());
        }

        // The superclass measures with the new padding, so children are laid out in the narrowed
        // width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
