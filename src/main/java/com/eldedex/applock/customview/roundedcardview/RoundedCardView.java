/*
 * A card whose corner radius is set from its height after layout: exactly half the height when the
 * pill-shape feature flag is on, otherwise half minus 4dp. Every change of fill colour also
 * derives the ripple colour from it again. For outlined cards, a change of stroke colour or width
 * resets the fill to the theme background colour. On attach it walks up the parents, and if it
 * finds a CardView ancestor it turns off child and padding clipping on each group from the direct
 * parent up to that ancestor.
 */
package com.eldedex.applock.customview.roundedcardview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.eldedex.applock.R;
import com.eldedex.applock.views.MarginAwareCardView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ButtonWrapper;
import unnamed.CommonUtils;
import unnamed.FeatureFlags;
import unnamed.ThemeColors;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RoundedCardView extends MarginAwareCardView implements ButtonWrapper {
    /**
     * Set once a radius has been applied and never cleared, so after that only layouts with
     * changed bounds recompute the radius.
     */
    public boolean radiusApplied = false;
    public boolean isOutlined = false;
    public int cardBackgroundColor = 0;

    public RoundedCardView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    // Converts density-independent pixels (dp) to actual pixels (px)
    private float dpToPx(int dp) {
        // At density 2.0, 4dp gives 8px.
        float density = getContext().getResources().getDisplayMetrics().density;
        return dp * density;
    }

    private float getTargetRadius() {
        // The flag is read at each call, so flipping it takes effect at the next recomputed
        // layout.
        if (FeatureFlags.pillShapeEnabled) {
            return getHeight() / 2f;
        } else {
            // At density 2.0 a 48px-high card gets a radius of 24 - 8 = 16px.
            return (getHeight() / 2f) - dpToPx(4);
        }
    }

    // Initialize RoundedView with custom attributes
    public final void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedCardView);

        // The TypedArray is recycled right after this single read, before any setter runs.
        isOutlined = ta.getBoolean(R.styleable.RoundedCardView_isOutlinedButton, false);
        ta.recycle();

        if (isOutlined) {
            // Goes through this class's override, so the ripple colour is derived from the new
            // fill too.
            setCardBackgroundColor(ThemeColors.getBackgroundColor());
        }
    }

    // Derives the ripple color from the card background color
    public final void updateRippleColor() {
        // Uses the stored int colour, so callers update cardBackgroundColor before calling this.
        setRippleColor(ThemeColors.getRippleColor(cardBackgroundColor));
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        View view = this;
        super.onAttachedToWindow();
        List<ViewGroup> groupHierarchies = new ArrayList<>();
        // Each ancestor is added before the CardView check, so the CardView itself is also
        // included; for card → LinearLayout → CardView, both groups stop clipping.
        while (view.getParent() instanceof ViewGroup) {
            view = (ViewGroup) view.getParent();
            groupHierarchies.add((ViewGroup) view);
            if (view instanceof CardView) {
                CommonUtils.forEach(groupHierarchies, group -> {
                    group.setClipChildren(false);
                    group.setClipToPadding(false);
                });
                return;
            }
        }
        // No CardView ancestor was found, so the collected groups are left unchanged.
        groupHierarchies.clear();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // While no radius has been applied yet, each layout checks again; after that, only layouts
        // with changed bounds do.
        if (!radiusApplied || changed) {
            float targetRadius = getTargetRadius();
            float currentRadius = getRadius();
            // An equal radius is not set again and leaves radiusApplied false, so the check
            // repeats at the next layout.
            if (currentRadius != targetRadius) {
                setRadius(targetRadius);
                radiusApplied = true;
            }
        }
    }

    @Override
    public void setCardBackgroundColor(@Nullable ColorStateList color) {
        super.setCardBackgroundColor(color);
        // A null list still goes to super but leaves the stored colour and the ripple unchanged.
        if (color != null) {
            this.cardBackgroundColor = color.getDefaultColor();
            updateRippleColor();
        }
    }

    @Override
    public void setCardBackgroundColor(int color) {
        super.setCardBackgroundColor(color);
        this.cardBackgroundColor = color;
        updateRippleColor();
    }

    @Override
    public void setStrokeColor(ColorStateList color) {
        super.setStrokeColor(color);
        // The fill is reset after super has applied the stroke, going through the int setter,
        // which also updates the ripple.
        if (isOutlined) {
            this.setCardBackgroundColor(ThemeColors.getBackgroundColor());
        }
    }

    @Override
    public void setStrokeColor(int color) {
        super.setStrokeColor(color);
        if (isOutlined) {
            this.setCardBackgroundColor(ThemeColors.getBackgroundColor());
        }
    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        // Same outlined reset as for the stroke colour, so that any stroke change gives a
        // theme-coloured fill.
        if (isOutlined) {
            this.setCardBackgroundColor(ThemeColors.getBackgroundColor());
        }
    }
}
