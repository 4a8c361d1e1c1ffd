package com.eldedex.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.views.NewPinView;
import com.syvano.analytics.Analytics;

import unnamed.AppSettings;
import unnamed.ThemeColors;

/**
 * Sets a new PIN after the e-mailed passcode proved the user: the PIN is typed, then typed again
 * to confirm, saved, and the main screen opens.
 */
public class ResetPINActivity extends AppLockerBaseActivity {
    private static final int MIN_PIN_LENGTH = 4;

    private NewPinView pinView;
    private TextView promptText;
    private Button confirmButton;
    private String typedPin = "";
    @Nullable
    private String firstPin;

    @Override
    public String getScreenName() {
        return "pin_reset_screen";
    }

    @Override
    public boolean shouldInitializeBillingClient() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pin);
        pinView = findViewById(R.id.resetPinView);
        promptText = findViewById(R.id.resetPinPromptText);
        confirmButton = findViewById(R.id.resetPinConfirmButton);
        if (savedInstanceState != null) {
            firstPin = savedInstanceState.getString("firstPin");
        }
        pinView.setOnPINEnteredListener(pin -> {
            typedPin = pin;
            confirmButton.setEnabled(pin.length() >= MIN_PIN_LENGTH);
            return false;
        });
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(v -> onConfirm());
        updatePrompt();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("firstPin", firstPin);
    }

    private void onConfirm() {
        String pin = typedPin;
        if (pin.length() < MIN_PIN_LENGTH) {
            return;
        }
        if (firstPin == null) {
            firstPin = pin;
            pinView.resetPin();
            updatePrompt();
            return;
        }
        if (!firstPin.equals(pin)) {
            firstPin = null;
            pinView.resetWithSwingAnimation();
            promptText.setText(R.string.pins_do_not_match);
            promptText.setTextColor(ThemeColors.resolveColor(this, R.attr.themedFailTextColor));
            return;
        }
        AppSettings.setPin(pin);
        AppSettings.setLockType("pin_lock");
        Analytics.event(this, "pin_reset").send();
        startActivity(new Intent(this, ThemeColors.getMainActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void updatePrompt() {
        promptText.setText(firstPin == null ? R.string.enter_new_pin : R.string.enter_new_pin_again);
        promptText.setTextColor(ThemeColors.getContrastColor(ThemeColors.getBackgroundColor()));
    }
}
