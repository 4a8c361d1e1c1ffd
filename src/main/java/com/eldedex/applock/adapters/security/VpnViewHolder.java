/*
 * Binds a promotional card whose button records in AppSettings that the VPN was opened, then
 * launches the VPN_PACKAGE_NAME app. It also recolors the button text to contrast with the
 * button's own default text color.
 */
package com.eldedex.applock.adapters.security;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.eldedex.applock.R;

import unnamed.AppSettings;
import unnamed.BaseViewHolder;
import unnamed.CommonUtils;
import unnamed.FeatureFlags;
import unnamed.ThemeColors;

class VpnViewHolder extends BaseViewHolder {
    public static final String VPN_PACKAGE_NAME = "com.syvano.hypervpn";
    private MaterialButton callToActionButton;

    public VpnViewHolder(@NonNull RecyclerView.Adapter<?> switchAdapter, @NonNull View itemView) {
        super(switchAdapter, itemView);
        if (FeatureFlags.clipFixEnabled) {
            // Turn off clipping on every parent up to the card view
            ViewGroup direct = (ViewGroup) callToActionButton.getParent();
            while (true) {
                direct.setClipToPadding(false);
                direct.setClipChildren(false);

                // The card is unclipped before this check, so it loses clipping too; the walk ends
                // only when a parent with vpnCardView's id is reached, so the button must sit
                // inside that card.
                if (direct.getId() == R.id.vpnCardView) {
                    break;
                }
                direct = (ViewGroup) direct.getParent();
            }
        }
    }

    @Override
    public void bind() {
        CommonUtils.ifNotNull(callToActionButton, b -> b.setOnClickListener(v -> {
            AppSettings.markVpnOpened();
            FeatureFlags.launchApp(VPN_PACKAGE_NAME, getBaseActivity());
        }));


        // Replaces the text color with the contrast of its current default color on every bind.
        callToActionButton.setTextColor(
                ThemeColors.getContrastColor(callToActionButton.getTextColors()
                        .getDefaultColor()));
    }
}
