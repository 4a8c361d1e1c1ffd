/*
 * A FrameLayout whose background is always a two-layer drawable built from theme colors: a base
 * shape filled with the primary color, and a click layer colored with a ripple color derived from
 * it. The background is built on every attach and torn down on detach. setBackground is a no-op,
 * so callers cannot replace it, and the class installs its own background through
 * super.setBackground.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.DrawableLoader;
import unnamed.ThemeColors;

public class SuggestionsButton extends FrameLayout {
    public SuggestionsButton(@NonNull Context context) {
        super(context);
    }

    public SuggestionsButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestionsButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SuggestionsButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int getBackgroundColor() {
        return ThemeColors.getPrimaryColor(this);
    }

    /**
     * The ripple color is the default color of the ColorStateList that ThemeColors derives from
     * the primary color.
     */
    private int getRippleColor() {
        return ThemeColors.getRippleColor(getBackgroundColor()).getDefaultColor();
    }

    public Drawable backgroundDrawable;

    public Drawable clickDrawable;

    public final void applyBackground() {
        backgroundDrawable = DrawableLoader.load(getContext(), R.drawable.suggestions_button_background);
        clickDrawable = DrawableLoader.load(getContext(), R.drawable.suggestions_button_click_background);

        // SRC_ATOP keeps the shape's alpha and paints it with the primary color.
        backgroundDrawable.setColorFilter(new PorterDuffColorFilter(getBackgroundColor(), PorterDuff.Mode.SRC_ATOP));

        // A RippleDrawable takes the ripple color directly; any other click drawable is tinted
        // with a color filter instead.
        if (clickDrawable instanceof RippleDrawable) {
            ((RippleDrawable) clickDrawable).setColor(ColorStateList.valueOf(getRippleColor()));
        } else {
            clickDrawable.setColorFilter(new PorterDuffColorFilter(getRippleColor(), PorterDuff.Mode.SRC_ATOP));
        }

        // Array order is drawing order, so the click layer sits above the filled background.
        final Drawable[] layers = {
                backgroundDrawable, clickDrawable
        };

        super.setBackground(new LayerDrawable(layers));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilding on each attach picks up the current primary color.
        applyBackground();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Callbacks are cleared and the fields set to null so the detached drawables no longer
        // call back into this view. The next attach builds fresh ones.
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
        }
        if (clickDrawable != null) {
            clickDrawable.setCallback(null);
        }

        super.setBackground(null);

        backgroundDrawable = null;
        clickDrawable = null;
    }

    @Override
    public void setBackground(Drawable background) {
        // Disallow
    }
}
