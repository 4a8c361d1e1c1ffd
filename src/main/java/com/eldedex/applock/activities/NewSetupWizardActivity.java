/*
 * Runs a two-step setup flow: a welcome screen whose button fades in after a delay, then a consent
 * screen whose agree button finishes setup. One button, fragment_setup_welcome_button, serves both
 * steps, and onButtonClick uses consentPassed to decide which step a click belongs to. The flag is
 * saved under "isFirstConsentPassed" so that a recreated activity goes straight back to the
 * consent screen with the button relabelled. Finishing setup records completion and consent, turns
 * the usage SDK off, and replaces this activity with StartUpActivity.
 */
package com.eldedex.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvano.analytics.Analytics;
import unnamed.CommonUtils;
import unnamed.OptionalValue;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import unnamed.AppSettings;
import com.eldedex.applock.setupwizard2.fragment.ConsentFragment;
import com.eldedex.applock.setupwizard2.fragment.SetupWizardWelcomeFragment;
import com.dramevo.usage.UsageSdk;

public class NewSetupWizardActivity extends BaseActivity {
    private FrameLayout containerLayout;
    private boolean consentPassed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithInsets(R.layout.activity_new_setup_wizard, true);
        containerLayout = findViewById(R.id.fragment_container);
        // A null bundle on first launch falls through to false, so the welcome screen is shown.
        consentPassed = OptionalValue.of(savedInstanceState)
                .map(sis -> sis.getBoolean("isFirstConsentPassed", false))
                .orElse(false);
        if (!consentPassed) {
            CommonUtils.ifNotNull((View) findViewById(R.id.fragment_setup_welcome_button),
                    button -> showWelcomeScreen(button));
        } else {
            // After recreation the consent fragment is put back without the slide-in animation
            // used on the first pass.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(containerLayout.getId(), new ConsentFragment(), ConsentFragment.class.getName())
                    .commit();
            TextView startButton = findViewById(R.id.fragment_setup_welcome_button);
            CommonUtils.ifInstance(startButton, TextView.class, button -> bindStartButton(button));
        }
    }

    private void fadeInView(View view) {
        final Animation fadeInAnim = AnimationUtils.loadAnimation(NewSetupWizardActivity.this, R.anim.welcome_text_anim);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Make the button visible once the fade-in starts
                view.post(() -> view.setVisibility(View.VISIBLE));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The view stays as its caller left it, INVISIBLE in the welcome path, until the animation
        // actually starts, so the button never flashes before the fade.
        view.startAnimation(fadeInAnim);
    }

    private void showWelcomeScreen(View welcomeButton) {
        welcomeButton.setOnClickListener(this::onButtonClick);
        welcomeButton.setVisibility(View.INVISIBLE);
        // The button is hidden now and fades in 2400 ms later, while the welcome fragment is
        // already on screen.
        postDelayedToMainThread(() -> fadeInView(welcomeButton),2400);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(containerLayout.getId(), new SetupWizardWelcomeFragment(), SetupWizardWelcomeFragment.class.getName())
                .commit();
    }

    private void bindStartButton(TextView startButton) {
        startButton.setOnClickListener(this::onButtonClick);
        startButton.setText(R.string.agree);
    }

    private void showConsentFragment(FrameLayout containerLayout) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.fade_out, R.anim.slide_in_up, R.anim.fade_out)
                .replace(containerLayout.getId(), new ConsentFragment(), ConsentFragment.class.getName())
                .commit();
    }

    private void onGetStartedClick(View view) {
        // The flag is set before the fragment swap, so the next click on the same button goes to
        // completeSetup instead of repeating this step.
        consentPassed = true;
        OptionalValue.of(containerLayout).ifPresent(this::showConsentFragment);
        Analytics.event(NewSetupWizardActivity.this, "Consent_getstarted_click").send();
        // Show we are busy
        view.setEnabled(false);
        view.setAlpha(0.7f);
        // For 1000 ms the button is disabled and dimmed, so taps during the transition are
        // dropped; then it comes back as the agree button.
        postDelayedToMainThread(() -> {
            // Reset button
            CommonUtils.ifInstance(view, TextView.class, (text) -> text.setText(R.string.agree));
            view.setAlpha(1f);
            view.setEnabled(true);
        }, 1000);
    }

    private void completeSetup() {
        // The setup state and consent are recorded before the next activity starts, so
        // StartUpActivity sees them.
        AppClass.onSetupFinished(getBgnApplication());
        AppSettings.setSetupCompleted(true);
        Analytics.setUserConsent(getApplication(), true);
        UsageSdk.Companion.getInstance(NewSetupWizardActivity.this.getApplication()).setEnabled(false);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing StartUpActivity to the top, removing
        // activities above it instead of stacking a new copy.
        startActivity(new Intent(NewSetupWizardActivity.this.getApplicationContext(), StartUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        // Android applies this transition only when it is called right after startActivity or
        // finish, which is why it comes last.
        overridePendingTransition(R.anim.no_change, R.anim.zoom_out_splash);
    }

    public void onButtonClick(View view) {
        if (!consentPassed) {
            // Clicked from welcome screen
            runSafely(() -> onGetStartedClick(view));
        } else {
            // Clicked from consent screen
            Analytics.event(NewSetupWizardActivity.this, "ConsentV2_agree_click").send();
            completeSetup();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or the consent step would be lost on
        // rotation.
        outState.putBoolean("isFirstConsentPassed", consentPassed);
    }

    /** The consent text was read to its end: the agree button can be pressed. */
    public void enableButton() {
        // If the button is not in the layout, this does nothing.
        View button = findViewById(R.id.fragment_setup_welcome_button);
        if (button != null) {
            button.setEnabled(true);
            button.setAlpha(1f);
        }
    }
}
