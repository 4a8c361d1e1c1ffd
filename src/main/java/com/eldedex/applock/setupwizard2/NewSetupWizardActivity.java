package com.eldedex.applock.setupwizard2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.analytics.Analytics;
import com.google.android.material.button.MaterialButton;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import androidx.core.view.ViewCompat;
import androidx.core.graphics.Insets;
import unnamed.AppPrefs;
import unnamed.ProminentDisclosureFragment;
import com.eldedex.applock.fragments.ConsentFragment;
import unnamed.AppInitializer;
import unnamed.AppSettings;
import unnamed.LaunchTargetProvider;
import unnamed.ThemeColors;
import unnamed.CommonUtils;
import androidx.core.view.WindowInsetsCompat;

public class NewSetupWizardActivity extends AppLockerBaseActivity {
    public FrameLayout fragmentContainer;
    public MaterialButton getStartedButton;
    public boolean consentPassed = false;

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Send the task to the background instead of leaving the setup wizard
        moveTaskToBack(true);
    }

    public void onButtonClick(View view) {
        handleContinueClick();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithInsets(R.layout.activity_welcome_permission, true);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, windowInsets) -> {
            Insets systemWindowInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(systemWindowInsets.left,
                    systemWindowInsets.top,
                    systemWindowInsets.right,
                    systemWindowInsets.bottom);
            return windowInsets;
        });

        AppPrefs.putLong("installed_date", System.currentTimeMillis());

        fragmentContainer = findViewById(R.id.setupwizard_fragment_content);

        // Apply custom colors to primary button
        getStartedButton = findViewById(R.id.button_setupwizard_get_started);
        getStartedButton.setSupportBackgroundTintList(ThemeColors.toColorStateList(ThemeColors.getAccentColor()));
        getStartedButton.setTextColor(ThemeColors.getContrastColor(ThemeColors.getAccentColor()));

        showConsentFragment();

        CommonUtils.ifInstance(findViewById(R.id.button_setupwizard_get_started), TextView.class, view -> {
            view.setOnClickListener(this::onButtonClick);
            view.setText(R.string.agree_and_continue_new);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentContainer = null;
        getStartedButton = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirstConsentPassed", consentPassed);
    }

    public final void handleContinueClick() {
        if (getSupportFragmentManager().findFragmentById(fragmentContainer.getId()).getClass() == ProminentDisclosureFragment.class) {
            Analytics.event(NewSetupWizardActivity.this, "prominent_disclosure_pass").send();
            completeSetup();
        } else {
            Analytics.event(NewSetupWizardActivity.this, "consent_screen_pass").send();
            showProminentDisclosureFragment();
        }
    }

    public final void completeSetup() {
        AppClass.onSetupFinished((AppClass) getApplication());

        AppSettings.setSetupCompleted(true);

        AppInitializer.initialize(getApplicationContext());

        Analytics.setUserConsent(getApplication(), true);

        startActivity(new Intent(getApplicationContext(), LaunchTargetProvider.getLauncherActivity()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public final void showConsentFragment() {
        if (fragmentContainer != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(fragmentContainer.getId(), new ConsentFragment(), ConsentFragment.class.getName())
                    .commit();
        }
    }

    public final void showProminentDisclosureFragment() {
        if (fragmentContainer != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(fragmentContainer.getId(), new ProminentDisclosureFragment(), ProminentDisclosureFragment.class.getName())
                    .commit();
        }
    }
}
