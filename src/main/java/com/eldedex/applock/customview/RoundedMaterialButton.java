/*
 * Material button that rounds its corners toward a pill shape after the first layout, tints itself
 * from ThemeColors unless useCustomColor is set, and can turn off clipping on its ancestors. The
 * attribute-set constructors read these flags from styled attributes, with clip-related defaults
 * that follow FeatureFlags.clipFixEnabled. The context-only constructor keeps the field defaults.
 * Setting the background tint also sets the ripple color, and disabling the button halves its
 * opacity.
 */
package com.eldedex.applock.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.eldedex.applock.R;

import unnamed.DebugFlags;
import unnamed.DimensionUtils;
import unnamed.FeatureFlags;
import unnamed.ThemeColors;

public class RoundedMaterialButton extends MaterialButton {
    /**
     * Set once the corner radius has been changed; later layouts, even at a new height, keep that
     * radius.
     */
    public boolean radiusApplied = false;
    public boolean removeParentPaddings = true;
    public boolean useInternalMinHeight = true;
    public boolean removeParentClips = true;
    public boolean useCustomColor = false;

    public RoundedMaterialButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both attribute-set constructors read the same attributes. The two clip flags default to
        // the clip-fix flag, the minimum height defaults to on and the custom color to off.
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.RoundedMaterialButton, t -> {
            removeParentPaddings = t.getBoolean(R.styleable.RoundedMaterialButton_removeParentPaddings, FeatureFlags.clipFixEnabled);
            useInternalMinHeight = t.getBoolean(R.styleable.RoundedMaterialButton_useInternalMinHeight, true);
            removeParentClips = t.getBoolean(R.styleable.RoundedMaterialButton_removeParentClips, FeatureFlags.clipFixEnabled);
            useCustomColor = t.getBoolean(R.styleable.RoundedMaterialButton_useCustomColor, false);
        });

        if (useInternalMinHeight) {
            setMinHeight((int) dpToPx(40));
        }

        if (DebugFlags.letterSpacingFix) {
            setLetterSpacing(0f);
        }
    }

    public RoundedMaterialButton(@NonNull Context context) {
        super(context);
        // Without attributes the 40dp minimum height is always applied, and elevation is cleared
        // only when the letter-spacing flag is off, unlike in the other constructors.
        setMinHeight((int) dpToPx(40));

        if (DebugFlags.letterSpacingFix) {
            setLetterSpacing(0f);
        } else {
            setElevation(0f);
        }
    }

    public RoundedMaterialButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.RoundedMaterialButton, t -> {
            removeParentPaddings = t.getBoolean(R.styleable.RoundedMaterialButton_removeParentPaddings, FeatureFlags.clipFixEnabled);
            useInternalMinHeight = t.getBoolean(R.styleable.RoundedMaterialButton_useInternalMinHeight, true);
            removeParentClips = t.getBoolean(R.styleable.RoundedMaterialButton_removeParentClips, FeatureFlags.clipFixEnabled);
            useCustomColor = t.getBoolean(R.styleable.RoundedMaterialButton_useCustomColor, false);
        });

        if (useInternalMinHeight) {
            setMinHeight((int) dpToPx(40));
        }

        if (DebugFlags.letterSpacingFix) {
            setLetterSpacing(0f);
        }
    }

    public final float dpToPx(int dp) {
        // Converts with the display density; for example, 40dp at density 2.75 is 110px once
        // callers cast it to int.
        return dp * getContext().getResources().getDisplayMetrics().density;
    }

    public boolean isUseCustomColor() {
        return useCustomColor;
    }

    public void setUseCustomColor(boolean useCustomColor) {
        this.useCustomColor = useCustomColor;
    }

    public final void applyRippleColor(@NonNull ColorStateList colorStateList) {
        setRippleColor(ThemeColors.getRippleColor(colorStateList.getDefaultColor()));
    }

    private float getTargetRadius() {
        // Half the height, less 6dp when the clip fix is off. For example, a button 120px tall at
        // density 3 gets 60 - 18 = 42, or 60 with the flag on.
        return getHeight() / 2f - dpToPx(FeatureFlags.clipFixEnabled ? 0 : 6);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unless a custom color is requested, the tint is recomputed from ThemeColors on each
        // attach, which also resets the ripple through the overridden setter.
        if (!isUseCustomColor()) {
            setSupportBackgroundTintList(ThemeColors
                    .toColorStateList(ThemeColors
                            .getBackgroundColor(this)));
        }

        // Clip removal needs both flags: removeParentPaddings starts it, and removeParentClips
        // gates every level on the way up to the root.
        if (removeParentPaddings && getParent() instanceof ViewGroup) {
            setClipsFalseRecursive((ViewGroup) getParent());
        }
    }

    private void setClipsFalseRecursive(ViewGroup target) {
        if (removeParentClips) {
            target.setClipChildren(false);
            target.setClipToPadding(false);

            if (target.getParent() instanceof ViewGroup) {
                setClipsFalseRecursive(((ViewGroup) target.getParent()));
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!radiusApplied) {
            float targetRadius = getTargetRadius();
            // The radius counts as applied only when it actually differed. The int cast truncates,
            // so a 42.5 target is set as 42.
            if (getCornerRadius() != targetRadius) {
                setCornerRadius((int) targetRadius);
                radiusApplied = true;
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setSupportBackgroundTintList(@Nullable ColorStateList tint) {
        // With the clip fix on and a non-null tint, the ripple follows the tint through
        // ThemeColors.getRippleColor; otherwise it is transparent. The ripple is set before the
        // tint is passed on.
        if (FeatureFlags.clipFixEnabled && tint != null) {
            applyRippleColor(tint);
        } else {
            setRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));
        }
        super.setSupportBackgroundTintList(tint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button is drawn at half opacity, and enabling it restores full opacity,
        // replacing any alpha set elsewhere.
        setAlpha(enabled ? 1.0f : .5f);
    }
}
