/*
 * Runs a two-step first-launch wizard in a single fragment container: a consent screen, then a
 * prominent disclosure screen. One button advances both steps. The click handler picks the next
 * step from the class of the fragment currently in the container, so no separate step counter
 * drives the flow. Passing the disclosure step marks setup complete, initializes the app, enables
 * analytics and opens the launch activity. Back presses only move the task to the background, so
 * the user cannot leave the wizard by backing out of it.
 */
package com.eldedex.applock.setupwizard2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.analytics.AnalyticsManager;
import com.google.android.material.button.MaterialButton;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import unnamed.ViewAttachHelper;
import unnamed.WindowInsetsValues;
import unnamed.AppPrefs;
import unnamed.ProminentDisclosureFragment;
import unnamed.ConsentFragment;
import unnamed.AppInitializer;
import unnamed.AppSettings;
import unnamed.LaunchTargetProvider;
import unnamed.ThemeColors;
import unnamed.CommonUtils;
import unnamed.WindowInsetsTypes;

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
        setupContentView(R.layout.activity_welcome_permission, true);

        // Pads the root view by the system-bar insets and returns the insets unconsumed, so child
        // views still receive them.
        ViewAttachHelper.setOnApplyInsetsListener(findViewById(android.R.id.content), (view, windowInsets) -> {
            WindowInsetsValues systemWindowInsets = windowInsets.getInsets(WindowInsetsTypes.Type.systemBars());
            view.setPadding(systemWindowInsets.left,
                    systemWindowInsets.top,
                    systemWindowInsets.right,
                    systemWindowInsets.bottom);
            return windowInsets;
        });

        // This runs on every creation, including recreation after a configuration change, so
        // installed_date is overwritten each time.
        AppPrefs.putLong("installed_date", System.currentTimeMillis());

        fragmentContainer = findViewById(R.id.setupwizard_fragment_content);

        // Apply custom colors to primary button
        getStartedButton = findViewById(R.id.button_setupwizard_get_started);
        getStartedButton.setSupportBackgroundTintList(ThemeColors.toColorStateList(ThemeColors.getAccentColor()));
        getStartedButton.setTextColor(ThemeColors.getContrastTextColor(ThemeColors.getAccentColor()));

        // After recreation the restored fragment is kept, so a user on the disclosure step is not
        // sent back to the consent screen.
        if (savedInstanceState == null) {
            showConsentFragment();
        }

        // The listener and label are applied only if the view is a TextView, which MaterialButton
        // is.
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
        // A disclosure fragment in the container means the second step was passed, so setup
        // finishes. Any other fragment counts as the consent step and advances to disclosure.
        if (getSupportFragmentManager().h0(fragmentContainer.getId()).getClass() == ProminentDisclosureFragment.class) {
            AnalyticsManager.createEvent(NewSetupWizardActivity.this, "prominent_disclosure_pass").send();
            completeSetup();
        } else {
            AnalyticsManager.createEvent(NewSetupWizardActivity.this, "consent_screen_pass").send();
            showProminentDisclosureFragment();
        }
    }

    /**
     * Marks setup complete before running AppInitializer and enabling analytics. It then opens the
     * launch activity with FLAG_ACTIVITY_CLEAR_TOP and finishes, with a fade applied to that
     * transition.
     */
    public final void completeSetup() {
        AppClass.onSetupFinished(getApp());

        AppSettings.setSetupCompleted(true);

        AppInitializer.initialize(getApplicationContext());

        AnalyticsManager.setEnabled(getApplication(), true);

        startActivity(new Intent(getApplicationContext(), LaunchTargetProvider.getLaunchActivity()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Does nothing once onDestroy has cleared fragmentContainer, so a late call after destruction
     * starts no fragment transaction.
     */
    public final void showConsentFragment() {
        if (fragmentContainer != null) {
            getSupportFragmentManager()
                    .o()
                    .s(fragmentContainer.getId(), new ConsentFragment(), ConsentFragment.class.getName())
                    .i();
        }
    }

    /**
     * Uses the same container and the same null guard as showConsentFragment, so the disclosure
     * screen replaces the consent screen in place.
     */
    public final void showProminentDisclosureFragment() {
        if (fragmentContainer != null) {
            getSupportFragmentManager()
                    .o()
                    .s(fragmentContainer.getId(), new ProminentDisclosureFragment(), ProminentDisclosureFragment.class.getName())
                    .i();
        }
    }
}
