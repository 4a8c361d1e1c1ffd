/*
 * Binds a settings row with two cards: one toggles vibration during PIN entry and one opens the
 * screen that creates or resets the PIN. The vibration flag lives in AppPrefs under
 * "pin_vibration" and defaults to true. The switch mirrors that flag, and each later change writes
 * it back, updates the summary and reports analytics. The vibration card only toggles the switch,
 * so its listener does the real work. The reset label is refreshed on attach and once more after a
 * first PIN is created.
 */
package com.eldedex.applock.adapters.security;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.analytics.Analytics;
import com.syvano.core.BGNBaseActivity;
import com.syvano.core.LifecycleCallbacks;
import com.google.android.material.card.MaterialCardView;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.FeatureOpenedActivity;
import com.eldedex.applock.activities.ResetPINActivity;
import com.eldedex.applock.views.TintAwareSwitch;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.BaseViewHolder;

class PinSettingsViewHolder extends BaseViewHolder implements View.OnClickListener {
    private TextView resetPinDisplayTextView;
    private MaterialCardView pinVibrationCardView;
    private MaterialCardView resetPinCardView;
    private TextView pinVibrationSummaryTextView;
    private TintAwareSwitch pinVibrationSwitch;

    public PinSettingsViewHolder(@NonNull RecyclerView.Adapter<?> switchAdapter, @NonNull View itemView) {
        super(switchAdapter, itemView);

    }

    /**
     * Reads the stored flag, which is true when never written, and pushes it into both the summary
     * text and the switch's checked state.
     */
    private void putPinVibrationTexts() {
        boolean pinVibration = AppPrefs.getBoolean("pin_vibration", true);
        pinVibrationSummaryTextView.setText(getString(pinVibration ? R.string.pin_vibration_summaryOn : R.string.pin_vibration_summaryOff));
        pinVibrationSwitch.setChecked(pinVibration);
    }

    /**
     * Chooses the label from whether AppSettings reports a PIN at the moment of the call, so it
     * goes stale until called again.
     */
    private void putResetPinTexts() {
        boolean hasPin = AppSettings.isPinSet();
        if (!hasPin) {
            resetPinDisplayTextView.setText(R.string.create_your_pin);
        } else {
            resetPinDisplayTextView.setText(R.string.reset_pin);
        }
    }

    @Override
    public String TAG() {
        return "PinSettingsHolder";
    }

    @Override
    public void bind() {
        // The old listener is cleared before state is restored, so a rebind's setChecked is not
        // taken as a user toggle. Otherwise it would re-save the flag, re-report analytics or open
        // FeatureOpenedActivity.
        pinVibrationSwitch.setOnCheckedChangeListener(null);

        putPinVibrationTexts();

        resetPinCardView.setOnClickListener(this);
        pinVibrationCardView.setOnClickListener(this);

        // This is attached after the state is restored, so only later changes reach it, including
        // the toggle from a card click. Each change writes the flag twice: "pin_vibration" in
        // AppPrefs and the "pin_vibration_enable" analytics user property.
        pinVibrationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppPrefs.putBoolean("pin_vibration", isChecked);
            putPinVibrationTexts();
            Analytics.setUserProperty(getContext(), "pin_vibration_enable", isChecked);

            // Only turning vibration on opens FeatureOpenedActivity; both directions send the same
            // event, differing only in the state param.
            if (isChecked) {
                Analytics.event(getContext(), "pin_vibration_feature_manage")
                        .param("state", "enable")
                        .send();
                FeatureOpenedActivity.start(getBaseActivity(), R.string.pin_vibration_activated, "pin_vibration");
            } else {
                Analytics.event(getContext(), "pin_vibration_feature_manage")
                        .param("state", "disable")
                        .send();
            }
        });
    }

    @Override
    public void onAttachedChanged() {
        super.onAttachedChanged();
        // Refreshes on each attach, since a PIN may have been set while the row was detached.
        if (isAttached()) putResetPinTexts();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.resetPinCardView) {
            // With no PIN yet, the label must change from create to reset once ResetPINActivity
            // returns. A one-shot resume callback does that and then unregisters itself. An
            // activity that is not a BGNBaseActivity gets no refresh until the next attach.
            if (!AppSettings.isPinSet()) {
                Activity activity = getActivity();
                if (activity instanceof BGNBaseActivity) {
                    ((BGNBaseActivity) activity).addLifecycleCallbacks(new LifecycleCallbacks<BGNBaseActivity>() {
                        @Override
                        public void onResume(@NonNull BGNBaseActivity activity) {
                            putResetPinTexts();
                            activity.removeLifecycleCallbacks(this);
                        }
                    });
                }
            }
            Analytics.event(getContext(), "reset_pin_use")
                    .send();
            startActivity(new Intent(getContext(), ResetPINActivity.class));
        } else if (id == R.id.pinVibrationCardView) {
            // Toggling the switch fires its change listener, so a card click saves and reports
            // exactly like tapping the switch.
            pinVibrationSwitch.toggle();
        }
    }
}
