/*
 * Runs the app's first-launch consent screen. It hides every view, fades in the logo and subtitle
 * at once, and uses delayHandler to reveal the title after 1200 ms and the button and consent text
 * after 2400 ms. Tapping the button sends an analytics event, records that setup is completed and
 * consent given, opens StartUpActivity and finishes this screen. The Back key sends the task to
 * the background instead of closing the screen. Detaching from the window cancels the pending
 * reveal tasks and clears the handler fields.
 */
package com.eldedex.applock.setupwizard2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.valsalor.analyticsmodule.AnalyticsTracker;
import com.valsalor.analyticsmodule.ConsentLinks;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.StartUpActivity;
import com.eldedex.applock.activities.BaseLockActivity;
import com.eldedex.applock.data.AppSettings;
import com.eldedex.applock.ui.theme.ThemeColors;
import com.eldedex.applock.utils.BuildFlags;
import com.dramevo.usage.e_2;

import qiu.niorgai.StatusBarCompat;

public class SetupWizardActivity extends BaseLockActivity {

    /**
     * Looked up in initViews, which must run before any other method here touches these views.
     */
    private ImageView logoImage;
    private TextView titleView;
    private TextView subtitleView;
    private Button getStartedButton;
    private TextView privacyText;

    /**
     * Filled by loadAnimations; logoAnimation is started on both the logo and the subtitle view.
     */
    private Animation logoAnimation;
    private Animation titleAnimation;
    private Animation linkAnimation;
    private Animation buttonAnimation;

    private Runnable messageRunnable;
    /**
     * Kept as fields so onDetachedFromWindow can remove exactly these callbacks from delayHandler.
     */
    private Runnable showTitleTask;
    private Runnable showButtonTask;
    private Handler messageHandler;
    private Handler delayHandler;

    /**
     * The text color is the contrast color of the primary color, so logo and titles stay readable
     * on it. The primary color darkened by 25 is stored as the primary dark color. Needs initViews
     * to have run, or the view fields are null.
     */
    private void applyThemeColors() {
        int primaryColor = ThemeColors.getPrimaryColor();
        int textColor = ThemeColors.getContrastColor(primaryColor);
        int accentColor = ThemeColors.darken(primaryColor, 25f);

        ThemeColors.setPrimaryDarkColor(accentColor);

        logoImage.setColorFilter(textColor);
        titleView.setTextColor(textColor);
        subtitleView.setTextColor(textColor);
    }

    // Makes the terms of use and privacy policy parts of the consent text clickable.
    private Spannable buildPrivacyText() {
        String mainText = getString(R.string.setup_wizard_details);
        String termsText = getString(R.string.terms_of_use);
        String privacyPolicyText = getString(R.string.privacy_policy);
        // indexOf finds only the first occurrence and returns -1 when the translated text lacks
        // the phrase; if either phrase is missing, the text is returned with no links at all.
        int termsIndex = mainText.indexOf(termsText);
        int privacyIndex = mainText.indexOf(privacyPolicyText);

        Spannable returnSpan = new SpannableStringBuilder(mainText);

        if (termsIndex >= 0 && privacyIndex >= 0) {
            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    ConsentLinks.openPrivacyPolicy(widget.getContext(), "Consent_privacypolicy_click");
                }
            };

            // End is exclusive: a phrase found at index 40 with length 14 gets spans over
            // characters 40 to 53.
            returnSpan.setSpan(privacyClick, privacyIndex, (privacyIndex + privacyPolicyText.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            returnSpan.setSpan(new UnderlineSpan(), privacyIndex, (privacyIndex + privacyPolicyText.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Draws the linked words in white.
            returnSpan.setSpan(new ForegroundColorSpan(Color.WHITE), privacyIndex, (privacyIndex + privacyPolicyText.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan termsClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    ConsentLinks.openTermsOfUse(widget.getContext(), "Consent_terms_of_use_click");
                }
            };

            returnSpan.setSpan(termsClick, termsIndex, (termsIndex + termsText.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            returnSpan.setSpan(new UnderlineSpan(), termsIndex, (termsIndex + termsText.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            returnSpan.setSpan(new ForegroundColorSpan(Color.WHITE), termsIndex, (termsIndex + termsText.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return returnSpan;
    }

    private void loadAnimations() {
        logoAnimation = AnimationUtils.loadAnimation(asActivity(), R.anim.splash_logo_anim);
        titleAnimation = AnimationUtils.loadAnimation(asActivity(), R.anim.splash_title_anim);
        linkAnimation = AnimationUtils.loadAnimation(asActivity(), R.anim.privacy_anim);
        buttonAnimation = AnimationUtils.loadAnimation(asActivity(), R.anim.button_anim);
    }

    private void initViews() {
        logoImage = findViewById(R.id.logoImage);
        titleView = findViewById(R.id.subtitleText);
        subtitleView = findViewById(R.id.titleText);
        getStartedButton = findViewById(R.id.btn_getStarted);
        privacyText = findViewById(R.id.privacyText);

        // Everything starts hidden so the timed animations can reveal it; privacyText stays hidden
        // until showButton.
        logoImage.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        subtitleView.setVisibility(View.INVISIBLE);
        getStartedButton.setVisibility(View.INVISIBLE);
        privacyText.setVisibility(View.INVISIBLE);

        // Without LinkMovementMethod, taps on the ClickableSpan parts would not reach their
        // onClick.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(buildPrivacyText());
    }

    private void showTitle() {
        titleView.startAnimation(titleAnimation);
        titleView.setVisibility(View.VISIBLE);
    }

    private void showButton() {
        getStartedButton.startAnimation(buttonAnimation);
        getStartedButton.setVisibility(View.VISIBLE);
        privacyText.setVisibility(View.VISIBLE);
        // The animation is attached rather than started directly, so it plays when the now-visible
        // view is next drawn.
        privacyText.setAnimation(linkAnimation);
    }

    private void onGetStartedClick(View view) {
        onGetStarted();
    }

    private void completeSetup() {
        // Settings flag, consent and the other calls all run before StartUpActivity is started.
        AppSettings.setSetupCompleted(true);
        AnalyticsTracker.setConsentGiven(getApplication(), true);
        AppClass.onSetupCompleted(getApplication());
        e_2.b.a(getApplication()).y(false);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing StartUpActivity in the
        // task; finish removes this screen so Back cannot return to it.
        startActivity(new Intent(getApplicationContext(), StartUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        // Called after finish to set the transition used while leaving this screen.
        overridePendingTransition(R.anim.fragment_rtl_forward_enter, R.anim.fragment_rtl_forward_exit);
    }

    private void startIntroAnimations() {
        // The no-argument Handler binds to the current thread's Looper, which is the main thread
        // when called from onCreate.
        delayHandler = new Handler();

        logoImage.startAnimation(logoAnimation);
        // The same Animation object drives both views, so they move in step.
        subtitleView.startAnimation(logoAnimation);

        logoImage.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);

        showTitleTask = () -> showTitle();
        showButtonTask = () -> showButton();

        // Delays are measured from this call: title at 1.2 s, button and consent text at 2.4 s.
        delayHandler.postDelayed(showTitleTask, 1200);
        delayHandler.postDelayed(showButtonTask, 2400);
    }

    private void applyStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.splashScreenPrimary));
    }

    private void setListeners() {
        getStartedButton.setOnClickListener((view -> onGetStartedClick(view)));
    }

    private void onGetStarted() {
        AnalyticsTracker.newEvent(asActivity(), "Consent_getstarted_click").send();
        completeSetup();
    }

    @Override
    public void onBackPressed() {
        // The activity is not finished, so the wizard is still showing when the user comes back.
        this.moveTaskToBack(true);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null only on a fresh start, so a recreated activity does not log the view
        // event a second time.
        if (savedInstanceState == null) {
            AnalyticsTracker.newEvent(asActivity(), "Consent_view").send();
        }

        int mainColor = ThemeColors.getPrimaryColor();
        // applyStatusBarColor at the end of onCreate replaces this color; the light-icon check
        // below still uses the primary color.
        StatusBarCompat.setStatusBarColor(this, mainColor);

        View rootView = View.inflate(this, R.layout.activity_setup_wizard_welcome, null);

        // Dark status bar icons when the primary color is light.
        if (BuildFlags.isAtLeastM && ThemeColors.isLight(mainColor)) {
            if (rootView != null) {
                // The value holds the root view's system UI visibility flags; OR-ing keeps those
                // flags and adds light status bar icons.
                int statusBarColor = rootView.getSystemUiVisibility();
                rootView.setSystemUiVisibility(statusBarColor | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        setContentView(rootView);

        // The order matters: views must exist before animations start on them, and the animations
        // must be loaded before startIntroAnimations uses them.
        initViews();
        loadAnimations();
        startIntroAnimations();
        setListeners();
        applyThemeColors();
        applyStatusBarColor();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any exception is swallowed, including a NullPointerException when delayHandler was never
        // created; the fields below are nulled either way.
        try {
            Log.i("SetupWizardWelcomeFragm", "onDetach!");
            logoImage.clearAnimation();
            getStartedButton.clearAnimation();
            privacyText.clearAnimation();
            if (messageHandler != null) {
                messageHandler.removeCallbacksAndMessages(messageRunnable);
            }
            delayHandler.removeCallbacks(showTitleTask);
            delayHandler.removeCallbacks(showButtonTask);
        } catch (Exception e) {
        }
        messageRunnable = null;
        showTitleTask = null;
        showButtonTask = null;
        messageHandler = null;
        delayHandler = null;
    }

    private Activity asActivity() {
        return this;
    }

    @Override
    protected boolean shouldSkipLockCheck() {
        return false;
    }
}
