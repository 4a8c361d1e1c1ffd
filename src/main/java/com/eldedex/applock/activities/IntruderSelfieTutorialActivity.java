/*
 * Shows the intruder selfie screen: a Lottie animation matched to the theme and a switch bound to
 * the stored intruder selfie setting. Turning the switch on enables the feature, opens the
 * feature-activated screen and records an analytics user property. Turning it off only stores
 * false and records the same property. Tapping the surrounding card toggles the switch, which runs
 * the same listener. The selfieEnabled flag, set from outside through setSelfieEnabled, decides
 * what consumeLockPending returns.
 */
package com.eldedex.applock.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.syvano.analytics.Analytics;

import unnamed.AppSettings;
import unnamed.ThemeColors;

public class IntruderSelfieTutorialActivity extends AppLockerBaseActivity {
    /**
     * Starts false, so consumeLockPending returns true until setSelfieEnabled(true) is called.
     */
    public boolean selfieEnabled = false;

    public static void launch(Activity activity, String redirectFrom) {
        activity.startActivity(new Intent(activity, IntruderSelfieTutorialActivity.class)
                .putExtra("redirect_from", redirectFrom));
    }

    @Override
    public String getScreenName() {
        return "intruder_selfie_screen";
    }

    @Override
    public boolean consumeLockPending() {
        return !selfieEnabled;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie_tutorial);

        View intruderSelfieToggleCardView = findViewById(R.id.intruderSelfieToggleCardView);

        SwitchCompat mainSwitch = findViewById(R.id.intruderSelfieSwitch);
        LottieAnimationView animationView = findViewById(R.id.animationView);

        if (ThemeColors.isDarkTheme()) {
            animationView.setAnimation(R.raw.intruder_selfie_details_animation_dark);
        } else {
            animationView.setAnimation(R.raw.intruder_selfie_details_animation_light);
        }

        // Set before the listener is attached, so restoring the stored value does not trigger
        // enabling, navigation or analytics.
        mainSwitch.setChecked(AppSettings.isIntruderSelfieEnabled());

        mainSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AppSettings.enableIntruderSelfie();
                FeatureOpenedActivity.start(this, R.string.intruder_selfie_activated, "intruder_selfie");
            } else {
                AppSettings.setIntruderSelfieEnabled(false);
            }

            Analytics.setUserProperty(this, "intruder_selfie_enable", isChecked);
        });

        // toggle() flips the checked state and so triggers the listener above, as a direct tap on
        // the switch would.
        intruderSelfieToggleCardView.setOnClickListener(view -> mainSwitch.toggle());
    }

    public void setSelfieEnabled(boolean selfieEnabled) {
        this.selfieEnabled = selfieEnabled;
    }
}
