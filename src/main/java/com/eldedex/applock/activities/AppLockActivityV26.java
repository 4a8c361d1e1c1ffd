/*
 * Lock activity that applies the same themed background, prefs setup and master-lock re-enable as
 * AppLockActivity, but without the app theme, shortcut launch or service start. It overrides six
 * base callbacks with empty bodies, so lock, app-info, premium, entitlement, ad and purchase-error
 * events do nothing on this screen.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchasesError;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.ThemeColors;

public class AppLockActivityV26 extends BaseLockActivity {

    @Override
    public boolean allowsTransitionAnimation() {
        return true;
    }

    @Override
    public boolean usesAppTheme() {
        // Unlike AppLockActivity, this variant reports that it does not use the app theme.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int color = ThemeColors.resolveColor(ThemeColors.wrap(this), R.attr.themedBackgroundColor);
        ThemeColors.setWindowBackground(this, color);

        AppPrefs.initialize(this);
        // Clears the master-lock disabled flag each time this screen is created.
        AppSettings.setMasterLockDisabled(false);
    }

    @Override
    public void onLockStateChanged() {

    }

    @Override
    public void onAppInfoHidden() {

    }

    @Override
    public void onPremiumStateChanged() {

    }

    @Override
    public void onEntitlementChanged(@NonNull EntitlementInfo entitlementInfo) {

    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onPurchaseError(@NonNull PurchasesError error) {

    }
}
