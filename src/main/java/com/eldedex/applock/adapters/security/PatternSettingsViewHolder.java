/*
 * Drives the pattern-settings row: a reset-pattern card and two switches backed by the AppPrefs
 * booleans "hide_pattern" (default false) and "pattern_vibration" (default true). bind() detaches
 * the switch listeners, syncs each switch and its summary from the prefs, then reattaches
 * listeners. Each listener writes the pref, refreshes the summary, logs analytics and, when
 * turning on, opens FeatureOpenedActivity. Tapping a card toggles its switch, or opens
 * ResetPatternActivity for the reset card.
 */
package com.eldedex.applock.adapters.security;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.analytics.Analytics;
import com.google.android.material.card.MaterialCardView;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.FeatureOpenedActivity;
import com.eldedex.applock.activities.ResetPatternActivity;
import com.eldedex.applock.views.TintAwareSwitch;

import unnamed.AppPrefs;
import unnamed.BaseViewHolder;
import unnamed.ThemeColors;

class PatternSettingsViewHolder extends BaseViewHolder implements View.OnClickListener {
    private TintAwareSwitch patternVibrationSwitch, hidePatternTrailsSwitch;
    private TextView patternVibrationSummaryTextView, hidePatternTrailsSummaryTextView;
    private MaterialCardView resetPatternCardView, patternVibrationCardView, hidePatternTrailsCardView;
    private LottieAnimationView hidePatternTrailsAnimationView;

    public PatternSettingsViewHolder(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View itemView) {
        super(adapter, itemView);

        // As in the lock-screen row, the dark animation is used only for a dark primary color on a
        // non-custom theme.
        hidePatternTrailsAnimationView.setAnimation(!ThemeColors.isLightColor(ThemeColors.getPrimaryColor()) && !ThemeColors.isCustomTheme(getContext())
                ? R.raw.security_tab_hide_pattern_trails_dark
                : R.raw.security_tab_hide_pattern_trails_light);
    }

    /**
     * Sets both summary and switch from the pref; when called from the switch's own listener it
     * passes the value the switch already holds.
     */
    private void putPatternTrailTexts() {
        boolean isOn = AppPrefs.getBoolean("hide_pattern", false);
        hidePatternTrailsSummaryTextView.setText(getString(isOn ? R.string.hide_pattern_trails_summaryOn : R.string.hide_pattern_trails_summaryOff));
        hidePatternTrailsSwitch.setChecked(isOn);
    }

    private void putPatternVibrationTexts() {
        // Defaults to true, so vibration counts as on until the user turns it off.
        boolean isOn = AppPrefs.getBoolean("pattern_vibration", true);
        patternVibrationSummaryTextView.setText(getString(isOn ? R.string.pattern_vibration_summaryOn : R.string.pattern_vibration_summaryOff));
        patternVibrationSwitch.setChecked(isOn);
    }

    @Override
    public String TAG() {
        return "PatternSettingsHolder";
    }

    @Override
    public void bind() {
        // Listeners are cleared before syncing so the setChecked calls in put*Texts do not write
        // back, log analytics or open the feature screen; they are reattached at the end of bind.
        patternVibrationSwitch.setOnCheckedChangeListener(null);
        hidePatternTrailsSwitch.setOnCheckedChangeListener(null);

        putPatternVibrationTexts();
        putPatternTrailTexts();

        resetPatternCardView.setOnClickListener(this);
        patternVibrationCardView.setOnClickListener(this);
        hidePatternTrailsCardView.setOnClickListener(this);

        // Built-in themes use the primary color and custom themes a themed attribute; two corners
        // of the animation background get the card radius and two get zero.
        int colorPrimary = !ThemeColors.isCustomTheme(getContext()) ? ThemeColors.getPrimaryColor() :
                ThemeColors.resolveColor(getContext(), R.attr.themedSecurityTabItemBackgroundColor);
        float defaultCornerRadius = getContext().getResources().getDimension(
                R.dimen.card_item_default_radius);

        Drawable mDrawableBG;
        mDrawableBG = ThemeColors.createRoundedDrawable(colorPrimary, defaultCornerRadius, defaultCornerRadius,
                0, 0);
        hidePatternTrailsAnimationView.setBackground(mDrawableBG);

        hidePatternTrailsSwitch.setOnCheckedChangeListener((__, checked) -> {
            // The pref is written before putPatternTrailTexts so the refreshed summary reads the
            // new value.
            AppPrefs.putBoolean("hide_pattern", checked);
            putPatternTrailTexts();
            if (checked) {
                Analytics.event(getContext(), "hide_pattern_feature_manage").param("state", "enable").send();
                FeatureOpenedActivity.start(getBaseActivity(), R.string.hide_pattern_feature_activated, "hide_pattern_trails");
            } else {
                Analytics.event(getContext(), "hide_pattern_feature_manage").param("state", "disable").send();
            }

        });

        patternVibrationSwitch.setOnCheckedChangeListener((__, checked) -> {
            // Written before the summary refresh for the same reason; the user property mirrors
            // the new state on every change.
            AppPrefs.putBoolean("pattern_vibration", checked);
            putPatternVibrationTexts();
            Analytics.setUserProperty(getContext(), "pattern_vibration_enable", checked);

            if (checked) {
                Analytics.event(getContext(), "pattern_vibration_feature_manage").param("state", "enable").send();
                FeatureOpenedActivity.start(getBaseActivity(), R.string.pattern_vibration_activated, "pattern_vibration");
            } else
                Analytics.event(getContext(), "pattern_vibration_feature_manage").param("state", "disable").send();
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the reset card opens a screen; the other two cards toggle their switch, which runs
        // its listener.
        if (vId == R.id.resetPatternCardView) {
            Analytics.event(getContext(), "reset_pattern_use").send();
            startActivity(new Intent(getContext(), ResetPatternActivity.class));
        } else if (vId == R.id.patternVibrationCardView) {
            patternVibrationSwitch.toggle();
        } else if (vId == R.id.hidePatternTrailsCardView) {
            hidePatternTrailsSwitch.toggle();
        }
    }
}
