package com.eldedex.applock.engine.ads;

import unnamed.AdUnitIds;

/** The lock screen's ad units (see AdUnitIds). */
public final class AdUnits {
    private AdUnits() {
    }

    public static String getInterstitialId() {
        return AdUnitIds.interstitial();
    }
}
