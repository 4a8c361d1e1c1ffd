/*
 * Adjusts a card's outer margins when it is attached so that its elevation shadow has room. With
 * marginAdjustEnabled false, the attach hook only raises the bottom margin to at least the card
 * elevation; when the flag is true it instead passes bounded negative values for all four margins
 * and shrinks the content padding, using marginsAdjusted to do that once. The four margin getters
 * read the current layout params.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.card.MaterialCardView;

import unnamed.DimensionUtils;

public class MarginAwareCardView extends MaterialCardView {
    /**
     * Set only by the negative-margin branch, so that branch runs once per view even if the view
     * is attached again.
     */
    public boolean marginsAdjusted = false;
    /**
     * A compile-time constant, so the branch taken is fixed when the class is built and cannot be
     * switched at runtime.
     */
    public static final boolean marginAdjustEnabled = false;

    public MarginAwareCardView(Context context) {
        super(context);
    }

    public MarginAwareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarginAwareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getMarginBottom() {
        // Gives 0 when the params are null or have no margins, since instanceof is false for both.
        return getLayoutParams() instanceof ViewGroup.MarginLayoutParams ?
                ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0;
    }

    private int getMarginLeft() {
        return getLayoutParams() instanceof ViewGroup.MarginLayoutParams ?
                ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin : 0;
    }

    private int getMarginRight() {
        return getLayoutParams() instanceof ViewGroup.MarginLayoutParams ?
                ((ViewGroup.MarginLayoutParams) getLayoutParams()).rightMargin : 0;
    }

    private int getMarginTop() {
        return getLayoutParams() instanceof ViewGroup.MarginLayoutParams ?
                ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin : 0;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (marginAdjustEnabled) {
            if (!marginsAdjusted) {
                int marginAdjust = DimensionUtils.dpToPx(getContext(), 3);
                int marginAdjust2 = DimensionUtils.dpToPx(getContext(), 7);
                int padAdjust = DimensionUtils.dpToPx(getContext(), 2);

                // Negative margins cancel the current ones, bounded by the shadow insets
                DimensionUtils.setTopMargin(this, Math.max(-getMarginTop(), -marginAdjust2));
                // Example where 7dp is 7px: a bottom margin of 10 passes max(-10, -7) = -7, and a
                // margin of 4 passes -4.
                DimensionUtils.setBottomMargin(this, Math.max(-getMarginBottom(), -marginAdjust2));

                DimensionUtils.setLeftMargin(this, Math.max(-getMarginLeft(), -marginAdjust));
                DimensionUtils.setRightMargin(this, Math.max(-getMarginRight(), -marginAdjust));

                // Shrink the content padding by the same insets, never below zero
                setContentPadding(Math.max(0, getContentPaddingLeft() - marginAdjust),
                  Math.max(0, getContentPaddingTop() - padAdjust),
                  Math.max(0, getContentPaddingRight() - marginAdjust),
                  Math.max(0, getContentPaddingBottom() - padAdjust));

                // Without this flag each re-attach would shrink the content padding again.
                marginsAdjusted = true;
            }
        } else {
            // marginsAdjusted is not set in this branch, so the check repeats on each attach; it
            // only ever raises the bottom margin, and the elevation is truncated to whole pixels.
            if (!marginsAdjusted) {
                // Leave room below the card for its elevation shadow
                if (getMarginBottom() < getCardElevation()) DimensionUtils.setBottomMargin(this, (int) getCardElevation());
            }
        }
    }
}
