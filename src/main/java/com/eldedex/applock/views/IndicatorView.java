/*
 * Draws a round, numbered badge whose oval fill, ring and text colour follow its selected state.
 * The constructor stores the number and calls setupAppearance, which sets the font and auto-size
 * range, reads the badge size that onMeasure uses, and builds the first background through
 * refreshDrawableState. Every later drawable-state refresh rebuilds the oval, and the number is
 * written as text only when the view is attached.
 */
package com.eldedex.applock.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import com.google.android.material.textview.MaterialTextView;
import com.eldedex.applock.R;

import androidx.core.widget.TextViewCompat;
import androidx.core.content.res.ResourcesCompat;
import unnamed.ThemeColors;

@SuppressLint("ViewConstructor")
public class IndicatorView extends MaterialTextView {
    public int indicatorSize = 0;
    /**
     * Written as text only in onAttachedToWindow, so a change made after attachment shows on the
     * next attach.
     */
    public int number;

    public IndicatorView(Context context, int number) {
        super(context);
        this.number = number;
        setupAppearance();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setText(String.valueOf(number));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = indicatorSize;
        // The parent's specs are ignored; the raw pixel count carries no mode bits, so the
        // superclass sees an UNSPECIFIED spec of indicatorSize for both axes.
        super.onMeasure(size, size);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Layout-editor previews use the preview colour getters, which take the view; otherwise
        // the theme getters are used, and both branches build the same oval.
        if (isInEditMode()) {
            int backgroundColor;
            // Left at 0 when selected, so a selected badge is a plain fill with no ring.
            int strokeColor = 0;
            int textColor;
            if (isSelected()) {
                backgroundColor = ThemeColors.getSelectedPreviewColor(this);
                textColor = ThemeColors.getContrastColor(backgroundColor);
            } else {
                backgroundColor = ThemeColors.getUnselectedPreviewColor(this);
                strokeColor = ThemeColors.resolveColor(getContext(), R.attr.themedBorderColor);
                textColor = strokeColor;
            }
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.OVAL);
            shapeDrawable.setColor(backgroundColor);
            // A border attribute that resolves to 0 also gives no ring.
            if (0 != strokeColor)
                shapeDrawable.setStroke(getResources().getDimensionPixelSize(R.dimen.setup_indicator_stroke_width), strokeColor);
            setBackground(shapeDrawable);
            setTextColor(textColor);
        } else {
            int backgroundColor;
            int strokeColor = 0;
            int textColor;
            if (isSelected()) {
                backgroundColor = ThemeColors.getSelectedColor();
                textColor = ThemeColors.getContrastColor(backgroundColor);
            } else {
                backgroundColor = ThemeColors.getUnselectedColor();
                strokeColor = ThemeColors.resolveColor(getContext(), R.attr.themedBorderColor);
                textColor = strokeColor;
            }
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.OVAL);
            shapeDrawable.setColor(backgroundColor);
            if (strokeColor != 0)
                shapeDrawable.setStroke(getResources().getDimensionPixelSize(R.dimen.setup_indicator_stroke_width), strokeColor);
            setBackground(shapeDrawable);
            setTextColor(textColor);
        }
    }

    public final void setupAppearance() {
        setTypeface(ResourcesCompat.getFont(getContext(), R.font.quicksand_bold));
        setTextSize(getResources().getDimensionPixelSize(R.dimen.setup_indicator_text_size));
        // Unit 0 is pixels and the step is 1, so auto-size moves in whole pixels between the
        // minimum and normal text-size dimensions.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, getResources().getDimensionPixelSize(R.dimen.setup_indicator_text_size_min),
                getResources().getDimensionPixelSize(R.dimen.setup_indicator_text_size), 1, 0);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);

        indicatorSize = getResources().getDimensionPixelSize(R.dimen.setup_indicator_size);

        // Builds the first oval here, so the badge has its colours from construction instead of
        // waiting for a later refresh.
        refreshDrawableState();

    }
}
