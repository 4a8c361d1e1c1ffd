/*
 * An image view that always measures itself square. It takes the smaller of the two offered sizes,
 * but uses a cap of maxWidth on both sides when both sizes exceed it. The cap defaults to a
 * dimension resource and can be overridden by the maxImageSize attribute. With
 * useImageResAsSquare, the cap becomes the drawable's larger intrinsic side, and isCalculated
 * limits that drawable-based calculation to one measure pass after each setImageDrawable.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.eldedex.applock.R;

@Keep
public class SquareImageView extends AppCompatImageView {
    private int maxWidth;
    private boolean useImageResAsSquare;

    private boolean isCalculated = false;

    public SquareImageView(@NonNull Context context) {
        super(context);
        // The default is set before parseAttrs because maxImageSize falls back to the current
        // maxWidth when the attribute is absent.
        maxWidth = getResources().getDimensionPixelSize(R.dimen._40sdp);
        parseAttrs(context, null);
    }

    private void parseAttrs(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        TypedArray maxSizeArray = context.obtainStyledAttributes(attrs, R.styleable.MaxImageSizeImageView);
        this.maxWidth = maxSizeArray.getDimensionPixelSize(R.styleable.MaxImageSizeImageView_maxImageSize, this.maxWidth);
        maxSizeArray.recycle();
        useImageResAsSquare = typedArray.getBoolean(R.styleable.SquareImageView_useImageResAsSquare, false);
        typedArray.recycle();
    }

    public SquareImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        maxWidth = getResources().getDimensionPixelSize(R.dimen._40sdp);
        parseAttrs(context, attrs);
    }

    public SquareImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxWidth = getResources().getDimensionPixelSize(R.dimen._40sdp);
        parseAttrs(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        float ratio = 0.0f;

        if (getDrawable() == null) {
            // Without a drawable, the cap goes back to the default dimension and replaces any
            // maxImageSize value.
            maxWidth = getResources().getDimensionPixelSize(R.dimen._40sdp);
        } else if (useImageResAsSquare && !isCalculated && getDrawable() != null){
            // For a 64x32 drawable the cap becomes 64 and the ratio 2.0, so an offered height of
            // 50 px gives a width of 100 px.
            maxWidth = Math.max(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            ratio = (float) getDrawable().getIntrinsicWidth() / (float) getDrawable().getIntrinsicHeight();
            isCalculated = true;
        }

        if (ratio != 0f) {
            parentWidth = (int) (parentHeight * ratio);
        }

        // With a cap of 100, an offered 300x200 measures as exactly 100x100. An offered 300x80
        // skips this branch and measures 80x80 below.
        if (parentWidth > maxWidth && parentHeight > maxWidth) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY));
            return;
        }
        
        if (parentWidth < parentHeight)
            super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY));
        else
            super.onMeasure(MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Clearing the flag lets the next measure pass recompute the cap and ratio from the new
        // drawable.
        isCalculated = false;
    }

}
