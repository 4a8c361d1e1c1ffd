/*
 * Runs a two-step consent screen: first a consent list with a policy sentence whose terms and
 * privacy phrases are tappable links, then, after a MotionLayout transition, a prominent
 * disclosure step. The permit button advances from the list to the disclosure, and on the
 * disclosure records consent, starts app services and removes the fragment.
 * isProminentDisclosureVisible picks which step the permit button and back press handle.
 * isConsentLoaded, set by the consent callback, and isMotionPerformed, set when the transition
 * ends, must both be true before the disabled button is enabled again. initViews must run before
 * initData and initListeners, which use the fields it fills.
 */
package com.eldedex.applock.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.motion.widget.TransitionAdapter;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.dramevo.usage.UsageSdk;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.analytics.Analytics;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.BaseMainActivity;

import com.syvano.consentmodule.ConsentCallback;
import com.syvano.consentmodule.ConsentHelper;

import hg.PrivacyLinks;

import unnamed.ThemeColors;

import mobi.evnetor.anrwatchdog.ConfigRegistry;
import mobi.evnetor.anrwatchdog.WatchdogSettings;

import tracking.ActionTracker;

import unnamed.AppLogger;
import unnamed.DimensionUtils;

public class PrivacyPolicyFragment extends AsyncBaseFragment implements ConsentCallback {
    private static final String TAG = "PrivacyPolicyFragment";
    private RecyclerView recyclerView;
    private View permitButton, negativeButton;
    private TextView privacyTextView, positiveButtonTextView;
    private MotionLayout motionLayout;
    private boolean isMotionPerformed = false;
    private boolean isConsentLoaded = false;
    private boolean isProminentDisclosureVisible = false;
    private int statusBarHeight = 0;

    /**
     * Finds each phrase by its first occurrence in the full sentence and gives that range a link,
     * an underline and the accent colour; for example, with "Terms" found at index 5, all three
     * spans cover 5 to 10.
     */
    private Spannable getSpannableString() {
        final String text = getString(R.string.fastlink_privacy_policy_without_links);
        final String termsString = getString(R.string.terms_of_use);
        final String privacyString = getString(R.string.privacy_policy);
        final int indexOfTermsString = text.indexOf(termsString);
        final int indexOfPrivacyString = text.indexOf(privacyString);
        final Spannable spannable = new SpannableStringBuilder(text);
        // check for valid indexes
        if (indexOfTermsString < 0 || indexOfPrivacyString < 0) {
            return spannable;
        }

        // onClick is overridden, so a tap opens the page through PrivacyLinks with an analytics
        // label instead of using the span's own URL.
        ClickableSpan privacyLink = new URLSpan("https://www.publisher.example/privacy/") {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyLinks.instance.openPrivacyPolicy(requireActivity(), "PrivacyPolicy_privacy_click");
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the phrase outside the link.
        spannable.setSpan(privacyLink, indexOfPrivacyString, indexOfPrivacyString + privacyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), indexOfPrivacyString, indexOfPrivacyString + privacyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ThemeColors.getAccentColor()), indexOfPrivacyString, indexOfPrivacyString + privacyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan termsLink = new URLSpan("https://links.publisher.example/terms/") {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyLinks.instance.openTermsOfUse(requireActivity(), "PrivacyPolicy_terms_click");
            }
        };
        spannable.setSpan(termsLink, indexOfTermsString, indexOfTermsString + termsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), indexOfTermsString, indexOfTermsString + termsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ThemeColors.getAccentColor()), indexOfTermsString, indexOfTermsString + termsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_privacy_policy;
    }

    @Override
    public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        initViews(view);
        initData();
        initListeners();
        if (savedInstanceState == null) {
            if (isProminentDisclosureVisible) {
                Analytics.screenView(view.getContext(), "prominent_disclosure", true);
            } else {
                Analytics.screenView(view.getContext(), "consent_popup", true);
            }
        }
    }

    private void initData() {
        if (isAdded()) {
            // Each of the three consents is added with a supplier that always returns true; this
            // fragment receives the list's callbacks such as onCompleted.
            ConsentHelper.with(recyclerView).setTermsResource(R.raw.terms_and_conditions).setCallback(this).addConsent("RemoteConfig", () -> true)
                    .addConsent("InstalledApps", () -> true)
                    .addConsent("UsageStats", () -> true)
                    .build().start();
            privacyTextView.setText(getSpannableString());
            // Without LinkMovementMethod the TextView would not route taps to the clickable spans.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void initListeners() {
        if (isAdded()) {
            permitButton.setOnClickListener(this::onPermitClick);
            negativeButton.setOnClickListener(this::onCancelClick);
        }
    }

    private void initViews(@NonNull View view) {
        if (isAdded()) {
            recyclerView = view.findViewById(R.id.recycler_view);
            motionLayout = view.findViewById(R.id.motionLayout);
            permitButton = view.findViewById(R.id.permit_button);
            negativeButton = view.findViewById(R.id.cancel_button);
            privacyTextView = view.findViewById(R.id.privacy_policy_text);
            positiveButtonTextView = view.findViewById(R.id.permit_button_tv);
            // When the consent list was passed in an earlier session, the MotionLayout is set
            // straight to its end state without animating, and the disclosure step is shown
            // directly.
            if (ActionTracker.isConsentPopupPassed()) {
                motionLayout.setProgress(1f);
                isProminentDisclosureVisible = true;
                prepareAnimationView(recyclerView, view.findViewById(R.id.lottie_animation_view));
            }
            if (getActivity() instanceof BaseMainActivity) {
                ((BaseMainActivity) getActivity()).setStatusBarCallback(v -> {
                    if (isAdded() && getActivity() != null) {
                        DimensionUtils.setTopPadding(recyclerView, v);
                        statusBarHeight = v;
                    }
                });
            }
        }
    }

    /**
     * Cancelling closes the whole host activity, not just this fragment.
     */
    private void onCancelClick(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void onPermitClick(View view) {
        View mainView = getView();
        if (!isAdded() || mainView == null) {
            return;
        }
        AppClass app;

        // First step: the passed flag is saved before the transition starts, so a later recreation
        // opens directly on the disclosure step; flipping isProminentDisclosureVisible makes the
        // next tap take the second branch.
        if (!isProminentDisclosureVisible) {
            Analytics.event(view.getContext(), "consent_popup_pass").send();
            LottieAnimationView lottieAnimationView = mainView.findViewById(R.id.lottie_animation_view);
            prepareAnimationView(this.recyclerView, lottieAnimationView);
            ActionTracker.markConsentPopupPassed();
            startMotion();
            if (getActivity() instanceof BaseMainActivity) {
                ((BaseMainActivity) getActivity()).setStatusBarColor(true);
            }
            isProminentDisclosureVisible = true;
        } else if ((app = getApp(AppClass.class)) != null) {
            Analytics.event(app, "prominent_disclosure_pass").send();
            WatchdogSettings.getInstance().ifReady(watchdogSettings -> watchdogSettings.attach(getActivity()));
            AppClass.startEmbrace(app);
            ActionTracker.setProminentDisclosurePassed(true);
            Analytics.setUserConsent(app, true);
            ConfigRegistry.getInstance().ifReady(ConfigRegistry::start);
            UsageSdk.Companion.getInstance(app).setEnabled(false);
            if (isAdded()) {
                if (getActivity() instanceof BaseMainActivity) {
                    ((BaseMainActivity) getActivity()).onPrivacyFinished();
                }
                // commitAllowingStateLoss lets the removal go through even if the activity has
                // already saved its state.
                getParentFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .remove(this)
                        .commitAllowingStateLoss();
            }
        }
    }

    private void startMotion() {
        if (!isAdded()) {
            return;
        }
        // The button stays disabled and half transparent until updateButtonState sees both the
        // transition end and the loaded consent list.
        permitButton.setEnabled(false);
        permitButton.setAlpha(0.5f);
        motionLayout.setTransitionListener(new TransitionAdapter() {
            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                super.onTransitionCompleted(motionLayout, currentId);
                if (!isAdded()) {
                    return;
                }
                // Only reaching the end state enables the button and changes its label; the
                // listener is removed after any completed transition, so this runs once.
                if (currentId == R.id.end) {
                    Analytics.screenView(motionLayout.getContext(), "prominent_disclosure", true);
                    isMotionPerformed = true;
                    updateButtonState();
                    // A height of 0 means the status bar callback never fired, so the end set is
                    // left unchanged; otherwise, for example, a height of 24 gives the animation a
                    // height of 48.
                    if (statusBarHeight != 0) {
                        ConstraintSet constraintSet = motionLayout.getConstraintSet(R.id.end);
                        if (constraintSet != null) {
                            constraintSet.constrainHeight(R.id.lottie_animation, (int) (statusBarHeight * 2f));
                            constraintSet.setVisibility(R.id.lottie_animation, View.VISIBLE);
                            constraintSet.setAlpha(R.id.lottie_animation, 1);
                        }
                    }
                    positiveButtonTextView.setText(R.string.fastlink_permission_take_me_there_btn);
                }
                motionLayout.setTransitionListener(null);
            }
        });
        motionLayout.transitionToState(R.id.end);
    }

    private void updateButtonState() {
        // Called from both onCompleted and the transition end, so whichever of the two finishes
        // last enables the button.
        if (isConsentLoaded && isMotionPerformed && isAdded()) {
            permitButton.setAlpha(1f);
            permitButton.setEnabled(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // On the consent list step this returns true without asking the parent; on the disclosure
        // step it defers to the base class.
        return !isProminentDisclosureVisible || super.onBackPressed();
    }

    @Override
    public void onCompleted() {
        isConsentLoaded = true;
        updateButtonState();
    }

    @Override
    public void onInitialized() {
        // The list shows; the button waits until it was read to the end (onCompleted).
    }

    @Override
    public void onError(String message, Throwable throwable) {
        AppLogger.error(TAG, message, throwable);
    }

    @Override
    public View provideProgressBar() {
        return null;
    }

    // Fades the animation view in, then fades it out and hides it once the list has been scrolled past the touch slop.
    private void prepareAnimationView(RecyclerView recyclerView, LottieAnimationView lottieAnimationView) {
        // Both views are required; with either missing no animation or scroll listener is set up.
        if (recyclerView == null || lottieAnimationView == null) {
            return;
        }
        // Posted to the list's queue, so the fade-in and listener setup run after the current
        // frame's work, not inside this call.
        recyclerView.post(() -> {
            lottieAnimationView
                    .animate()
                    .alphaBy(0.0f)
                    .alpha(1.0f)
                    .setDuration(300L)
                    .withStartAction(() -> DimensionUtils.show(lottieAnimationView))
                    .start();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private final int touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
                private int totalDy = 0;

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Absolute values make scrolling in either direction count; with a slop of 8,
                    // scrolls of 5 and then -4 total 9 and trigger the fade-out. The listener
                    // removes itself, so the fade-out runs only once.
                    totalDy += Math.abs(dy);
                    if (totalDy > touchSlop) {
                        recyclerView.removeOnScrollListener(this);
                        lottieAnimationView.animate()
                                .alphaBy(1f)
                                .alpha(0.0f)
                                .setDuration(300L)
                                .withEndAction(() -> DimensionUtils.hide(lottieAnimationView))
                                .start();
                    }
                }
            });
        });
    }
}
