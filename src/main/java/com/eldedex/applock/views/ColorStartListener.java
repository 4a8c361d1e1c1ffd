/*
 * Sets a digit button's text to fully opaque or fully transparent when its fade animator starts,
 * keeping the red, green and blue it was built with. The owner's direction map decides: true,
 * meaning the animator is being reversed to hide, gives alpha 255, while false or no entry gives
 * 0.
 */
package com.eldedex.applock.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatTextView;

public class ColorStartListener extends AnimatorListenerAdapter {
    public final int green;
    public final AppCompatTextView textView;
    public final int red;
    public final int blue;
    public final DesignPinView owner;

    public ColorStartListener(DesignPinView owner, AppCompatTextView textView, int red, int green, int blue) {
        this.owner = owner;
        this.textView = textView;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        int alpha = Boolean.TRUE.equals(DesignPinView.getDirections(owner).get(animation)) ? 255 : 0;
        textView.setTextColor(Color.argb(alpha, red, green, blue));
    }
}
