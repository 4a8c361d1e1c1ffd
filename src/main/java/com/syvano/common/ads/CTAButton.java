/*
 * Styles a Material button from theme attributes each time a constructor runs: background tint,
 * ripple colour, corner radius or a round shape, and an optional font. Each attribute is read
 * through a resolver that treats a zero value as unset and falls back to a colour, dimension or
 * boolean resource default. The font is loaded only when a non-zero resource id is found;
 * otherwise the button keeps its inherited typeface.
 */
package com.syvano.common.ads;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import unnamed.ViewAttachHelper;
import androidx.core.content.res.ResourcesCompat;
import unnamed.DimensionUtils;
import androidx.core.content.ContextCompat;

public class CTAButton extends MaterialButton {
    public CTAButton(@NonNull Context context) {
        super(context);
        applyStyle(context);
    }

    public CTAButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public CTAButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    /**
     * Returns the resource id held by the font theme attribute, or 0 when none resolves.
     */
    public final int resolveFont(@NonNull Context context) {
        return unnamed.ThemeColors.getResourceId(context, R.attr.com_syvano_ads_ctaButtonFont);
    }

    public final void applyStyle(@NonNull Context context) {
        int backgroundTint = resolveIntAttr(context, R.attr.com_syvano_ads_ctaButtonBackgroundTint, ContextCompat.getColor(context, R.color.com_syvano_ads_ctaBackgroundTintDefault));
        int rippleColor = resolveIntAttr(context, R.attr.com_syvano_ads_ctaButtonRippleColor, ContextCompat.getColor(context, R.color.com_syvano_ads_ctaButtonRippleColorDefault));
        // The value is used as a pixel radius, so the default is read as a pixel size rather than
        // in dp.
        int radius = resolveIntAttr(context, R.attr.com_syvano_ads_ctaButtonCornerRadius, context.getResources().getDimensionPixelSize(R.dimen.com_syvano_ads_ctaButtonCornerRadiusDefault));
        boolean isRound = resolveBooleanAttr(context, R.attr.com_syvano_ads_ctaButtonIsRound, context.getResources().getBoolean(R.bool.com_syvano_ads_ctaButtonIsRoundDefault));
        int fontResource = unnamed.ThemeColors.getResourceId(context, R.attr.com_syvano_ads_ctaButtonFont);
        if(fontResource == 0) fontResource = resolveFont(context);

        Typeface typeface = null;

        // With no font id the typeface stays null and the button's current typeface is left
        // unchanged.
        if(fontResource != 0) {
            typeface = ResourcesCompat.getFont(context, fontResource);
        }

        unnamed.DimensionUtils.setBackgroundTint(this, ColorStateList.valueOf(backgroundTint));
        setRippleColor(ColorStateList.valueOf(rippleColor));

        // A 100dp radius is at least half the height of any button up to 200dp tall, which gives
        // fully rounded ends; the radius attribute is then ignored.
        if(isRound) setCornerRadius(unnamed.DimensionUtils.dpToPx(context, 100.0F));
        else setCornerRadius(radius);
        if(typeface != null) setTypeface(typeface);
    }

    public final int resolveIntAttr(@NonNull Context context, @AttrRes int attr, int resDef) {
        // Zero counts as unset, so a theme value of exactly 0, such as a transparent colour or a
        // 0px radius, falls back to resDef instead of being used.
        int color = unnamed.DimensionUtils.getAttributeData(context, attr);
        if(color == 0) return resDef;
        else return color;
    }

    // Any non-zero attribute value counts as true; otherwise the default applies.
    public final boolean resolveBooleanAttr(@NonNull Context context, @AttrRes int attr, boolean resDef) {
        int res = DimensionUtils.getAttributeData(context, attr);
        // Example: an attribute set to false resolves to 0, so a default of true would still be
        // returned.
        if(res == 0) return resDef;
        else return true;
    }
}
