/*
 * Centres a RecyclerView's content within maxWidth pixels by adding equal extra padding to both
 * sides during measurement, on top of the horizontal padding the view had when constructed.
 * maxWidth comes from the maxWidth attribute or, failing that, the allowed_max_width dimension.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;

import unnamed.CommonUtils;
import unnamed.DimensionUtils;

public class MaxWidthRecyclerView extends RecyclerView {
    public int maxWidth = 0;
    /**
     * Field initialisers run after the superclass constructor returns, so these capture the
     * padding applied from layout attributes; later setPadding calls in onMeasure do not change
     * them.
     */
    public final int basePaddingLeft = getPaddingLeft();
    public final int basePaddingRight = getPaddingRight();

    public MaxWidthRecyclerView(@NonNull Context context) {
        super(context);
        maxWidth = getResources().getDimensionPixelSize(R.dimen.allowed_max_width);
    }

    public MaxWidthRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final MaxWidthRecyclerView v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.MaxWidthRecyclerView,
                          typedArray -> {
                              v.maxWidth = typedArray.getDimensionPixelSize(R.styleable.MaxWidthRecyclerView_maxWidth, v.getResources().getDimensionPixelSize(R.dimen.allowed_max_width));
                          });
    }

    public MaxWidthRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final MaxWidthRecyclerView v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.MaxWidthRecyclerView,
                          typedArray -> {
                              v.maxWidth = typedArray.getDimensionPixelSize(R.styleable.MaxWidthRecyclerView_maxWidth, v.getResources().getDimensionPixelSize(R.dimen.allowed_max_width));
                          });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pad both sides equally so that the content is at most maxWidth wide and centered
        int sideExcessWidth = (MeasureSpec.getSize(widthMeasureSpec) - maxWidth) / 2;
        // Ensure smallest side excess is not less than 0
        sideExcessWidth = CommonUtils.clamp(sideExcessWidth, 0, MeasureSpec.getSize(widthMeasureSpec));

        // Example: base padding 16px, a 1000px spec and maxWidth 600 give 16 + 200 = 216px per
        // side; at 500px the excess clamps to 0 and the base 16px remains.
        int desiredLeftPadding = basePaddingLeft + sideExcessWidth;
        int desiredRightPadding = basePaddingRight + sideExcessWidth;

        // Symmetric padding only if the current padding values are not already appropriate
        if (getPaddingLeft() != desiredLeftPadding || getPaddingRight() != desiredRightPadding) {
            // Skipped when the padding already matches, the usual case on repeated measures.
            setPadding(desiredLeftPadding, getPaddingTop(), desiredRightPadding, getPaddingBottom());
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
