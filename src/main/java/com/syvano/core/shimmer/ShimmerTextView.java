package com.syvano.core.shimmer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.romainpiel.shimmer.ShimmerViewBase;
import com.romainpiel.shimmer.ShimmerViewHelper;

/**
 * An extension of {@link AppCompatTextView} that implements the {@link ShimmerViewBase} methods.
 */
public class ShimmerTextView extends AppCompatTextView implements ShimmerViewBase {

    private ShimmerDelegate shimmer;

    /**
     * Constructor used when inflating the view from XML.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shimmer = new ShimmerDelegate(this, getPaint(), attrs);
        shimmer.setPrimaryColor(getCurrentTextColor());
    }

    @Override
    public boolean isShimmering() {
        return shimmer.isShimmering();
    }

    @Override
    public boolean isSetUp() {
        return shimmer.isSetUp();
    }

    public float getGradientX() {
        return shimmer.getGradientX();
    }

    public int getPrimaryColor() {
        return shimmer.getPrimaryColor();
    }

    public int getReflectionColor() {
        return shimmer.getReflectionColor();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (shimmer != null) {
            shimmer.onDraw();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shimmer != null) {
            shimmer.onSizeChanged();
        }
    }

    @Override
    public void setAnimationSetupCallback(ShimmerViewHelper.AnimationSetupCallback callback) {
        shimmer.setAnimationSetupCallback(callback);
    }

    public void setGradientX(float gradientX) {
        shimmer.setGradientX(gradientX);
    }

    public void setPrimaryColor(int primaryColor) {
        shimmer.setPrimaryColor(primaryColor);
    }

    public void setReflectionColor(int reflectionColor) {
        shimmer.setReflectionColor(reflectionColor);
    }

    @Override
    public void setShimmering(boolean isShimmering) {
        shimmer.setShimmering(isShimmering);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

        if (shimmer != null) {
            shimmer.setPrimaryColor(getCurrentTextColor());
        }
    }

    /**
     * Constructor used when inflating the view from XML with a default style attribute.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr The default style attribute.
     */
    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shimmer = new ShimmerDelegate(this, getPaint(), attrs);
        shimmer.setPrimaryColor(getCurrentTextColor());
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);

        if (shimmer != null) {
            shimmer.setPrimaryColor(getCurrentTextColor());
        }
    }
}
