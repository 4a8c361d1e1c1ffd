/*
 * Lets the user turn the fake cover feature on or off, but only after its tutorial is passed by
 * long-pressing the tutorial text. Until then the switch listener reverts any change and shows a
 * hint. Once the tutorial is done, each change is saved and logged, and enabling also opens the
 * feature-opened screen. A plain tap on the tutorial only shows a hint, and longPressed suppresses
 * that hint for the tap that follows a long press.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import gg.ToastUtils;

import hg.SwitchHelper;

import pe.EventLogger;

import ue.AppPreferences;

public class FakeCoverActivity extends AppLockerBaseActivity {

    /**
     * Set by a long press that passes the tutorial; Android still delivers the click afterwards
     * (the long-press handler returns false), and this flag stops that click from showing the
     * hint.
     */
    private boolean longPressed = false;

    /**
     * The view is not used; tapping the container flips the switch, which then runs its checked
     * listener.
     */
    private static void toggleSwitch(SwitchCompat fkSwitch, View view) {
        fkSwitch.toggle();
    }

    private void onTutorialTapped(View tutorial) {
        // The hint only appears before the tutorial is done and when the tap did not come from a
        // long press.
        if (!longPressed && !AppPreferences.isTutorialDone()) {
            ToastUtils.showToast(getApplication(), R.string.long_call_button_to_complete_tutorial);
            AppPreferences.setTutorialDone(false);
        }
        longPressed = false;
    }

    /**
     * Returns false so the click listener also fires. The tutorial is marked done before the
     * switch is checked, so the listener's tutorial check passes and the feature is enabled.
     */
    private boolean onTutorialLongPressed(SwitchCompat fkSwitch, View tutorial) {
        longPressed = true;
        if (!AppPreferences.isTutorialDone()) {
            AppPreferences.setTutorialDone(true);
            fkSwitch.setChecked(true);
            Analytics.event(this, "fake_cover_tutorial_pass").send();
        } else {
            longPressed = false;
            ToastUtils.showToast(getApplication(), R.string.tutorial_complete);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_cover);

        SwitchCompat fkSwitch = findViewById(R.id.checkBox);

        TextView tutorial = findViewById(R.id.tutorial);
        TextView manageFakeCover = findViewById(R.id.manageFakeCover);
        View container = findViewById(R.id.fakeCover);
        if (AppPreferences.isTutorialDone()) {
            manageFakeCover.setText(R.string.fake_cover);
        }
        // The saved state is set before the listener is attached, so restoring it fires no events.
        fkSwitch.setChecked(AppPreferences.isFakeCoverEnabled());
        fkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Before the tutorial is done the change is reverted and a hint shown, so the
                // stored setting stays unchanged.
                if (!AppPreferences.isTutorialDone()) {
                    SwitchHelper.revertCheck(buttonView, false, this);
                    ToastUtils.showToast(getApplication(), R.string.fake_cover_tutorial_first);
                } else {
                    AppPreferences.setFakeCoverEnabled(isChecked);
                    EventLogger.with(FakeCoverActivity.this).put("fake_cover_enable", isChecked).log();

                    if (isChecked) {
                        Analytics.event(FakeCoverActivity.this, "fake_cover_feature_manage").param("state", "enable").send();
                        FeatureOpenedActivity.start(FakeCoverActivity.this, R.string.fake_cover_opened, "fake_cover");
                    } else {
                        Analytics.event(FakeCoverActivity.this, "fake_cover_feature_manage").param("state", "disable").send();
                    }
                }
            }
        });

        container.setOnClickListener(v -> toggleSwitch(fkSwitch, v));
        tutorial.setOnClickListener(this::onTutorialTapped);
        tutorial.setOnLongClickListener( v -> onTutorialLongPressed(fkSwitch, v));
    }

    @Override
    public String getActivityName() {
        return "fake_cover_screen";
    }
}
