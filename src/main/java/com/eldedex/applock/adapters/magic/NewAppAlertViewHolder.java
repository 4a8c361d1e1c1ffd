/*
 * Binds the new-app-alert card. The switch mirrors the stored flag in AppSettings, saves each user
 * change back, and opens the activated screen when it is turned on; tapping the card toggles the
 * switch.
 */
package com.eldedex.applock.adapters.magic;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.FeatureOpenedActivity;
import com.eldedex.applock.views.TintAwareSwitch;

import unnamed.BaseViewHolder;
import unnamed.AppSettings;

class NewAppAlertViewHolder extends BaseViewHolder {
    private LottieAnimationView animationView;
    private View newAppAlertToggleCardView;
    private TintAwareSwitch newAppAlertSwitch;

    public NewAppAlertViewHolder(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View itemView) {
        super(adapter, itemView);
    }

    @Override
    public View getClickableView() {
        return newAppAlertToggleCardView;
    }

    @Override
    public void bind() {
        animationView.setAnimation(isThemeDark() ? R.raw.magic_tab_new_app_alert_dark : R.raw.magic_tab_new_app_alert_light);

        // The listener is cleared before the stored flag is restored, so the restore neither saves
        // the flag again nor opens the activated screen.
        newAppAlertSwitch.setOnCheckedChangeListener(null);
        newAppAlertSwitch.setChecked(AppSettings.isNewAppAlertEnabled());
        newAppAlertSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.setNewAppAlertEnabled(isChecked);
            if (isChecked)
                FeatureOpenedActivity.start(getBaseActivity(), R.string.new_app_alert_activated, "new_app_alert");
        });

        newAppAlertToggleCardView.setOnClickListener(v -> {
            // toggle() goes through the listener above, so a card tap saves the flag and may open
            // the activated screen, just like a direct tap on the switch.
            newAppAlertSwitch.toggle();
        });
    }
}
