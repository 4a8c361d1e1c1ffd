package com.eldedex.applock.adapters.premium;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * One premium feature as the premium screens list it: its name and icon.
 */
public final class PremiumFeature {
    @StringRes
    private final int titleRes;
    @DrawableRes
    private final int iconRes;

    public PremiumFeature(@StringRes int titleRes, @DrawableRes int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }
}
