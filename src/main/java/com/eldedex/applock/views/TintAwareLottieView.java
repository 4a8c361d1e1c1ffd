/*
 * Tints every layer of a PreloadLottieAnimationView with ThemeColors.getPrimaryColor, applied once
 * after the superclass constructor.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import unnamed.ThemeColors;

public class TintAwareLottieView extends PreloadLottieAnimationView {

    public TintAwareLottieView(Context context) {
        super(context);
        applyTint();
    }

    /**
     * SRC_ATOP paints the color only where a layer already has pixels, so each shape and its alpha
     * are kept. The color is read once, and the callback returns the same filter for every frame,
     * so a later theme change is not picked up.
     */
    private void applyTint() {
        final int color = ThemeColors.getPrimaryColor(this);
        ColorFilter colorFilter = new PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP);
        // "**" matches every layer of the animation
        addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, frameInfo -> colorFilter);
    }

    public TintAwareLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public TintAwareLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }
}
