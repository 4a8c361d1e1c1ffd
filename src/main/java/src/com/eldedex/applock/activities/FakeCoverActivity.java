/*
 * Settings screen for the fake cover feature. The switch can be turned on only after the tutorial,
 * which is passed by long-pressing the hint text. A change then stores the setting, sets an
 * analytics user property and logs an event. Enabling also opens FeatureOpenedActivity.
 * longPressed ties a long press to the click that follows it.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import unnamed.AppSettings;
import unnamed.DimensionUtils;
import unnamed.ToastUtils;

public class FakeCoverActivity extends AppLockerBaseActivity {
    /**
     * Set by the long-click handler, which returns false, so Android also delivers a click on
     * release. The click handler sees the flag, skips its hint toast and clears it.
     */
    public boolean longPressed = false;

    @Override
    public String getScreenName() {
        return "fake_cover_screen";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_cover);

        SwitchCompat toggle = findViewById(R.id.fakeCoverSwitch);
        TextView tutorialHint = findViewById(R.id.fakeCoverClickTextView);
        TextView desc = findViewById(R.id.fakeCoverDescriptionTextView);
        View toggleCard = findViewById(R.id.fakeCoverToggleCardView);

        // Once the tutorial is done, the description switches to its completed text.
        if (AppSettings.isFakeCoverTutorialCompleted()) {
            desc.setText(getString(R.string.fake_cover_tutorial_completed_desc));
        }

        // The saved state is set before the listener is attached, so it does not count as a user
        // change.
        toggle.setChecked(AppSettings.isFakeCoverEnabled());
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Before the tutorial, any change is reverted to off and a toast asks the user to
                // finish it. Nothing is stored.
                if (!AppSettings.isFakeCoverTutorialCompleted()) {
                    //Turn the toggle OFF
                    DimensionUtils.setCheckedSilently(compoundButton, false, this);
                    ToastUtils.show(getApplication(),
                            R.string.fake_cover_tutorial_please_complete_message);
                } else {
                    AppSettings.setFakeCoverEnabled(b);
                    Analytics.setUserProperty(FakeCoverActivity.this, "fake_cover_enable", b);
                    if (b) {
                        Analytics.event(FakeCoverActivity.this, "fake_cover_feature_manage")
                                .param("state", "enable")
                                .send();
                        FeatureOpenedActivity.start(FakeCoverActivity.this,
                                R.string.fake_cover_activated_2,
                                "fake_cover");
                    } else {
                        Analytics.event(FakeCoverActivity.this, "fake_cover_feature_manage")
                                .param("state", "disable")
                                .send();
                    }
                }
            }
        });

        // Tapping the card flips the switch, which runs the listener above.
        toggleCard.setOnClickListener(view -> {
            toggle.toggle();
        });

        tutorialHint.setOnClickListener(view -> {
            // A plain tap before the tutorial shows the long-click hint and returns early.
            if (!longPressed) {
                if (!AppSettings.isFakeCoverTutorialCompleted()) {
                    ToastUtils.show(getApplication(),
                            R.string.fake_cover_long_click_message);
                    AppSettings.setFakeCoverTutorialCompleted(false);
                    return;
                }
            }
            longPressed = false;
        });

        // The first long press passes the tutorial. setChecked(true) then fires the switch
        // listener, which now sees the tutorial done and enables the feature.
        tutorialHint.setOnLongClickListener(view -> {
            longPressed = true;
            if (!AppSettings.isFakeCoverTutorialCompleted()) {
                AppSettings.setFakeCoverTutorialCompleted(true);
                toggle.setChecked(true);
                Analytics.event(this, "fake_cover_tutorial_pass").send();
                return false;
            }
            // Once the tutorial is already done, a long press only shows the completed message.
            longPressed = false;
            ToastUtils.show(getApplication(), R.string.fake_cover_tutorial_completed_message);
            return false;
        });
    }
}
