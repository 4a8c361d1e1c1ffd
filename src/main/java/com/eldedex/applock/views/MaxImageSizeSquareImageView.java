/*
 * Square image view that insets its image with padding so the drawn image stays within a size
 * limit. Each constructor reads maxImageSize, minImageSize and a maxImageSizePercent bounded to
 * 0..1; onMeasure picks the larger incoming spec, turns the limit into equal padding on every
 * side, and measures with that one spec for both axes. setImageDrawable records the drawable's
 * width-to-height ratio.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.CommonUtils;
import unnamed.DimensionUtils;

public class MaxImageSizeSquareImageView extends SquareImageView {
    /**
     * Pixel limit on the image; when this, minImageSize and maxImageSizePercent are all 0
     * onMeasure sets no padding.
     */
    public int maxImageSize = 0;
    public int minImageSize = 0;
    public int reserved = 0;
    /**
     * Intrinsic width over intrinsic height of the current drawable, or 0 without one.
     */
    public float drawableAspectRatio = 0;
    public float maxImageSizePercent = 0;

    public MaxImageSizeSquareImageView(@NonNull Context context) {
        super(context);
        final MaxImageSizeSquareImageView v = this;
        DimensionUtils.withStyledAttributes(context, null, R.styleable.MaxImageSizeImageView,
                typedArray -> {
                    v.maxImageSize = typedArray.getDimensionPixelSize(R.styleable.MaxImageSizeImageView_maxImageSize, 0);
                    v.minImageSize = typedArray.getDimensionPixelSize(R.styleable.MaxImageSizeImageView_minImageSize, 0);
                    v.maxImageSizePercent = CommonUtils.clamp(typedArray.getFloat(R.styleable.MaxImageSizeImageView_maxImageSizePercent, 0), 0, 1);
                });
    }

    public MaxImageSizeSquareImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final MaxImageSizeSquareImageView v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.MaxImageSizeImageView,
                typedArray -> {
                    v.maxImageSize = typedArray.getDimensionPixelSize(R.styleable.MaxImageSizeImageView_maxImageSize, 0);
                    v.minImageSize = typedArray.getDimensionPixelSize(R.styleable.MaxImageSizeImageView_minImageSize, 0);
                    v.maxImageSizePercent = CommonUtils.clamp(typedArray.getFloat(R.styleable.MaxImageSizeImageView_maxImageSizePercent, 0), 0, 1);
                });
    }

    public MaxImageSizeSquareImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        final MaxImageSizeSquareImageView v = this;
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.MaxImageSizeImageView,
                typedArray -> {
                    v.maxImageSize = typedArray.getDimensionPixelSize(R.styleable.MaxImageSizeImageView_maxImageSize, 0);
                    v.minImageSize = typedArray.getDimensionPixelSize(R.styleable.MaxImageSizeImageView_minImageSize, 0);
                    v.maxImageSizePercent = CommonUtils.clamp(typedArray.getFloat(R.styleable.MaxImageSizeImageView_maxImageSizePercent, 0), 0, 1);
                });
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredSize;
        // The whole spec of the larger side, mode included, is kept and later used for both axes.
        if (View.MeasureSpec.getSize(widthMeasureSpec) < View.MeasureSpec.getSize(heightMeasureSpec))
            desiredSize = heightMeasureSpec;
        else
            desiredSize = widthMeasureSpec;

        // Any non-zero limit enables the padding; otherwise padding from the layout or earlier
        // measures stays. Without a percent the limit is the larger of minImageSize and
        // maxImageSize, e.g. 48 and 32 give 48.
        if (0 != maxImageSize || 0 != minImageSize || 0 != maxImageSizePercent) {
            // Pad the square so that the image is centered and no larger than the size limit,
            // keeping a small minimum padding on every side.
            int maybeMaxImageSize = Math.max(minImageSize, maxImageSize);
            float desiredWidth = View.MeasureSpec.getSize(desiredSize);
            // Both come from the same spec, so width and height are always equal here.
            float desiredHeight = View.MeasureSpec.getSize(desiredSize);

            // A non-zero percent overrides both pixel limits, so minImageSize then has no effect;
            // example: a 200px square at 0.5 gives a 100px limit.
            if (0 != maxImageSizePercent) {
                maybeMaxImageSize = (int) (maxImageSizePercent * desiredWidth);
            }

            // Continuing the example, (200 - 100) / 2 = 50px on each side; when the square is no
            // larger than the limit the inset is 0.
            int horizontalReserved = desiredWidth > maybeMaxImageSize ? (int) ((desiredWidth - maybeMaxImageSize) / 2) : 0;
            // Every side keeps at least 3dp, even when the limit exceeds the square.
            horizontalReserved = Math.max(DimensionUtils.dpToPx(getContext(), 3), horizontalReserved);
            int verticalReserved = desiredHeight > maybeMaxImageSize ? (int) ((desiredHeight - maybeMaxImageSize) / 2) : 0;
            verticalReserved = Math.max(DimensionUtils.dpToPx(getContext(), 3), verticalReserved);
            setPadding(horizontalReserved, verticalReserved, horizontalReserved, verticalReserved);
        }
        // Padding is set before the superclass measures, so the measurement already includes it.
        super.onMeasure(desiredSize, desiredSize);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        if (null != drawable) {
            // Float division, so a zero intrinsic height gives infinity or NaN rather than an
            // exception; a drawable reporting -1 on both axes gives 1.
            drawableAspectRatio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
        } else
            drawableAspectRatio = 0;
    }
}
