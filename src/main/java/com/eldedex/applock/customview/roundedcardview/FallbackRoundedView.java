/*
 * Reads padding, fill colour, stroke, ripple colour and the outlined flag from XML, then draws a
 * StateListDrawable of two GradientDrawables, one for pressed and one for the default state, each
 * with a corner radius of half the view height. The setters only change fields and request a
 * layout. onLayout calls updateBackgroundIfChanged, which rebuilds only when isStateChanged finds
 * a field that differs from the snapshot taken by saveState. The outlined flag makes the stroke
 * setters also reset the fill to the theme background colour.
 */
package com.eldedex.applock.customview.roundedcardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.ButtonWrapper;
import unnamed.ThemeColors;

/**
 * FrameLayout drawing a pill-shaped background with a pressed-state colour, built at the first
 * layout and rebuilt at a later one only when a style field differs from the last saved values.
 */
public class FallbackRoundedView extends FrameLayout implements ButtonWrapper {

    /**
     * Fill for the default state and the base from which the pressed colour is derived.
     */
    public int cardBackgroundColor;
    public int strokeColor;
    public float strokeWidth;
    /**
     * When true, changing the stroke colour or width also replaces the fill with
     * ThemeColors.getBackgroundColor().
     */
    public boolean isOutlined;
    /**
     * 0 means no ripple colour is set, so the pressed colour is taken from the theme attribute
     * instead.
     */
    public int rippleColor = 0;
    /**
     * Not used for drawing; it only counts in change detection, where it is compared by reference.
     */
    public ColorStateList cardBackgroundColorList;

    public FallbackRoundedView(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FallbackRoundedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FallbackRoundedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    // Initialize RoundedView with custom attributes
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FallbackRoundedView);

        int contentPadding = (int) ta.getDimension(R.styleable.FallbackRoundedView_contentPadding, 0);
        int paddingStart = 0;
        int paddingTop = 0;
        int paddingEnd = 0;
        int paddingBottom = 0;

        // A non-zero contentPadding wins on all four sides, so contentPadding 8px with
        // contentPaddingLeft 16px gives 8px everywhere; the side values are read only when it is
        // 0.
        if (contentPadding != 0) {
            paddingStart = paddingTop = paddingEnd = paddingBottom = contentPadding;
        } else {
            paddingStart = (int) ta.getDimension(R.styleable.FallbackRoundedView_contentPaddingLeft, 0);
            paddingTop = (int) ta.getDimension(R.styleable.FallbackRoundedView_contentPaddingTop, 0);
            paddingEnd = (int) ta.getDimension(R.styleable.FallbackRoundedView_contentPaddingRight, 0);
            paddingBottom = (int) ta.getDimension(R.styleable.FallbackRoundedView_contentPaddingBottom, 0);
        }

        // Both colours fall back to the same theme-derived default when their attribute is
        // missing.
        cardBackgroundColor = ta.getColor(R.styleable.FallbackRoundedView_cardBackgroundColor, ThemeColors.resolveDefaultColor(this));
        strokeColor = ta.getColor(R.styleable.FallbackRoundedView_strokeColor, ThemeColors.resolveDefaultColor(this));
        strokeWidth = ta.getDimension(R.styleable.FallbackRoundedView_strokeWidth, 0);
        // Read from the same attribute as the int colour, so it stays null when that attribute is
        // not set.
        cardBackgroundColorList = ta.getColorStateList(R.styleable.FallbackRoundedView_cardBackgroundColor);
        // The default ripple is derived from cardBackgroundColor, so this read must stay after
        // that one.
        rippleColor = ta.getColor(R.styleable.FallbackRoundedView_rippleColor, ThemeColors.getRippleColor(cardBackgroundColor).getDefaultColor());
        isOutlined = ta.getBoolean(R.styleable.FallbackRoundedView_isOutlinedButton, false);

        ta.recycle();

        // The snapshot now equals the fields, so at the first layout the rebuild depends on
        // getBackground() being null.
        saveState();
        setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    // Create background drawable for default and pressed states
    public final Drawable createBackgroundDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed entry must come first, because StateListDrawable uses the first matching
        // entry and the empty set matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createStateDrawable(android.R.attr.state_pressed));
        stateListDrawable.addState(new int[]{}, createStateDrawable(0));
        return stateListDrawable;
    }

    // Create GradientDrawable based on the given state and current styles
    public final GradientDrawable createStateDrawable(int state) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Half the height makes semicircular ends; a height of 48px gives a radius of 24px.
        float cornerRadius = getHeight() / 2f;

        int displayColor = cardBackgroundColor;

        if (state == android.R.attr.state_pressed) {
            // An opaque ripple colour is used as it is, while a translucent one is blended with
            // the fill.
            if (rippleColor != 0) {
                if (Color.alpha(rippleColor) == 255) {
                    displayColor = rippleColor;
                } else {
                    displayColor = ThemeColors.blendColors(rippleColor, cardBackgroundColor);
                }
            } else {
                // Without a ripple colour, the alpha of the theme's selected background is scaled
                // to 0 to 100 (alpha 51 gives 20) and lightens the fill in a dark theme or darkens
                // it in a light one.
                TypedValue value = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.themedSelectedBackgroundColor, value, true);
                int alpha = Color.alpha(value.data);
                displayColor = ThemeColors.isDarkTheme() ? ThemeColors.lightenColor(cardBackgroundColor, alpha / 2.55f) : ThemeColors.darkenColor(cardBackgroundColor, alpha / 2.55f);
            }
        }

        // The eight values are the x and y radii of the four corners, all equal here.
        gradientDrawable.setCornerRadii(new float[]{
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius
        });

        // The cast cuts the width to whole pixels, so 1.5f becomes 1.
        gradientDrawable.setStroke((int) strokeWidth, strokeColor);
        gradientDrawable.setColor(displayColor);
        return gradientDrawable;
    }

    // Save the current state to track changes
    public int previousCardBackgroundColor;
    public int previousStrokeColor;
    public float previousStrokeWidth;
    public ColorStateList previousCardBackgroundColorList;
    public int previousRippleColor = 0;

    // Check if the styles have changed from the previous state
    public final boolean isStateChanged() {
        // Colour state lists are compared by reference, so passing a new but equal list still
        // counts as a change.
        return cardBackgroundColor != previousCardBackgroundColor ||
                strokeWidth != previousStrokeWidth ||
                strokeColor != previousStrokeColor ||
                cardBackgroundColorList != previousCardBackgroundColorList ||
                rippleColor != previousRippleColor;
    }

    // Saved the current state to track changes for future layout updates
    public final void saveState() {
        previousCardBackgroundColor = cardBackgroundColor;
        previousStrokeColor = strokeColor;
        previousStrokeWidth = strokeWidth;
        previousCardBackgroundColorList = cardBackgroundColorList;
        previousRippleColor = rippleColor;
    }

    /**
     * State is always saved, so the next check compares against what was just applied. The first
     * layout builds the background too, since the state saved at init was never drawn.
     */
    public final void updateBackgroundIfChanged() {
        if (isStateChanged() || getBackground() == null) {
            // The pressed and default drawables are built from the current fields and height.
            setBackground(createBackgroundDrawable());
        }
        // Save the new state
        saveState();
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass runs the check, so each setter's requestLayout ends up here.
        updateBackgroundIfChanged();
    }

    @Override
    public void setCardBackgroundColor(int color) {
        cardBackgroundColor = color;
        // The setters request a layout, since the background is rebuilt in onLayout.
        requestLayout();
    }

    @Override
    public void setRippleColor(@Nullable ColorStateList colorStateList) {
        // A null list sets 0, so the pressed colour comes from the theme; a non-null list gives
        // only its default colour.
        if (colorStateList != null) {
            rippleColor = colorStateList.getDefaultColor();
        } else {
            rippleColor = 0;
        }
        requestLayout();
    }

    @Override
    public void setStrokeColor(int color) {
        strokeColor = color;
        // In outlined mode the fill is reset to the theme background, replacing any colour set
        // earlier.
        if (isOutlined) {
            cardBackgroundColor = ThemeColors.getBackgroundColor();
        }
        requestLayout();
    }

    @Override
    public void setStrokeWidth(int stroke) {
        strokeWidth = stroke;
        // Same outlined reset as for the stroke colour, so that fill and stroke change together.
        if (isOutlined) {
            cardBackgroundColor = ThemeColors.getBackgroundColor();
        }
        requestLayout();
    }

    public void setCardBackgroundColor(ColorStateList cardBackgroundColorList) {
        // The list is stored even when null; a null list keeps the old int colour but still counts
        // as a change when a list was set before.
        this.cardBackgroundColorList = cardBackgroundColorList;
        if (cardBackgroundColorList != null) {
            cardBackgroundColor = cardBackgroundColorList.getDefaultColor();
        }
        requestLayout();
    }
}
