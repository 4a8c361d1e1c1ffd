/*
 * Binds the random-animations card and keeps its switch in line with the stored setting. On each
 * user change it saves the setting, updates the analytics user property and sends an enable or
 * disable event; turning the feature on also opens the activated screen.
 */
package com.eldedex.applock.adapters.magic;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.FeatureOpenedActivity;
import com.eldedex.applock.views.TintAwareSwitch;

import unnamed.BaseViewHolder;
import unnamed.AppSettings;

class RandomAnimationsViewHolder extends BaseViewHolder {
    private View randomAnimationsToggleCardView;
    private TintAwareSwitch randomAnimationsSwitch;

    public RandomAnimationsViewHolder(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View itemView) {
        super(adapter, itemView);
    }

    @Override
    public View getClickableView() {
        return randomAnimationsToggleCardView;
    }

    @Override
    public void bind() {
        // The listener is removed while the saved value is restored, so the restore sends no event
        // and sets no user property.
        randomAnimationsSwitch.setOnCheckedChangeListener(null);
        randomAnimationsSwitch.setChecked(AppSettings.isRandomAnimationsEnabled());

        randomAnimationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.setRandomAnimationsEnabled(isChecked);
            Analytics.setUserProperty(getContext(), "random_animations_enable", isChecked);
            if (isChecked) {
                FeatureOpenedActivity.start(getBaseActivity(), R.string.random_animations_activated, "random_animations");
                Analytics.event(getContext(), "random_animations_feature_manage").param("state", "enable").send();
            } else {
                Analytics.event(getContext(), "random_animations_feature_manage").param("state", "disable").send();
            }
        });

        // A card tap calls toggle(), which reaches the listener, so the tap is counted as a user
        // change and logged.
        randomAnimationsToggleCardView.setOnClickListener(v -> randomAnimationsSwitch.toggle());
    }
}
