/*
 * Shows the consent welcome screen: onViewCreated2 binds the views and fills the clickable
 * terms/privacy text, loads the animations, then plays a staggered entrance. The logo and app name
 * animate in at once, the slogan after 1200 ms and the policy text after 2400 ms, with the delays
 * posted through a Handler. initViews and initAnims must run before playAnims, because the posted
 * runnables touch those views and animations. onDestroyView2 clears running animations, removes
 * any still-pending runnables and drops the handler and runnable references.
 */
package com.eldedex.applock.setupwizard2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.core.FragmentHelper;
import com.eldedex.applock.R;
import com.eldedex.applock.fragments.AsyncBaseFragment;

import unnamed.ThemeColors;

import unnamed.LinkOpener;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;

public class SetupWizardWelcomeFragment extends AsyncBaseFragment {
    private ImageView applogo;
    private TextView appname, slogan;
    private TextView privacyPolicyTextView;

    private Animation animSlideDown, animSlideDownLogoText;
    private Animation animSlideFromRight, animSlideUp;

    /**
     * Kept as fields so onDestroyView2 can cancel exactly the runnables that playAnims posted.
     */
    private Handler customHandler, animHandler;
    private Runnable updateTimerThread, anim1Timer, anim2Timer;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setup_wizard2_1;
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "consent_screen";
    }

    /**
     * Builds the consent text from the terms_and_conditions string and makes the two embedded
     * phrases clickable, underlined and tinted with the theme's primary color.
     */
    private Spannable getSpannableString() {
        String stringText = getString(R.string.terms_and_conditions);
        String termsAndConditionsString = getString(R.string.terms_and_conditions_string);
        String privacyPolicyString = getString(R.string.privacy_policy_string);

        // indexOf finds the first occurrence, so a phrase repeated in the full text is linked only
        // at its first position.
        int termsAndConditionsItemIndex = stringText.indexOf(termsAndConditionsString);
        int privacyPolicyItemIndex = stringText.indexOf(privacyPolicyString);

        SpannableStringBuilder spannableString = new SpannableStringBuilder(stringText);

        // Both phrases must be found, or the text comes back with no spans at all; a translation
        // missing either phrase shows plain, unclickable text.
        if (termsAndConditionsItemIndex >= 0 && privacyPolicyItemIndex >= 0) {
            // onClick is overridden, so a tap opens the address from the privacy_policy_url
            // resource and sends the analytics event, not the address passed to this constructor.
            URLSpan privacyPolicyUrlSpan = new URLSpan("https://www.vendor.example/privacy/") {
                @Override
                public void onClick(@NonNull View view) {
                    // Opens the policy the user is asked to accept, with the analytics event.
                    LinkOpener.openLink(view.getContext(), view.getContext().getString(R.string.privacy_policy_url), "Consent_privacy_policy_click");
                }
            };
            // The span ends at index plus phrase length; for example, a phrase of length 14 found
            // at index 30 covers characters 30 to 43.
            spannableString.setSpan(privacyPolicyUrlSpan, privacyPolicyItemIndex, privacyPolicyItemIndex + privacyPolicyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), privacyPolicyItemIndex, privacyPolicyItemIndex + privacyPolicyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getPrimaryColor()), privacyPolicyItemIndex, privacyPolicyItemIndex + privacyPolicyString.length(), 33);

            // As with the privacy span, a tap opens terms_of_use_url from resources instead of the
            // constructor's address.
            URLSpan termsAndConditionsUrlSpan = new URLSpan("https://vendor-short.example/terms/") {
                @Override
                public void onClick(@NonNull View view) {
                    LinkOpener.openLink(view.getContext(), view.getContext().getString(R.string.terms_of_use_url), "Consent_terms_of_use_click");
                }
            };
            spannableString.setSpan(termsAndConditionsUrlSpan, termsAndConditionsItemIndex, termsAndConditionsItemIndex + termsAndConditionsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), termsAndConditionsItemIndex, termsAndConditionsItemIndex + termsAndConditionsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getPrimaryColor()), termsAndConditionsItemIndex, termsAndConditionsItemIndex + termsAndConditionsString.length(), 33);
        }

        return spannableString;
    }


    private void initAnims() {
        animSlideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.go_down);
        animSlideDownLogoText = AnimationUtils.loadAnimation(getActivity(), R.anim.go_down_logo_text);
        animSlideFromRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        animSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.go_up);
    }

    private void initViews(View v) {
        applogo = v.findViewById(R.id.applogo);
        slogan = v.findViewById(R.id.slogan);
        appname = v.findViewById(R.id.appname);
        privacyPolicyTextView = v.findViewById(R.id.privacyPolicyTextView);

        DimensionUtils.enableHardwareLayer(applogo);
        DimensionUtils.enableHardwareLayer(slogan);
        DimensionUtils.enableHardwareLayer(appname);
        DimensionUtils.enableHardwareLayer(privacyPolicyTextView);

        // Without LinkMovementMethod the TextView does not pass taps to the URLSpans, so their
        // onClick would never run.
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The movement method is set before the text, so the spans are clickable as soon as the
        // text is shown.
        privacyPolicyTextView.setText(getSpannableString());
    }


    private void playAnims() {
        // The new Handler is bound to the calling thread's Looper, so the delayed runnables run on
        // the same thread that created the views.
        animHandler = new Handler();
        // One animation object is shared by the logo and the name, so both start together.
        applogo.startAnimation(animSlideDown);
        appname.startAnimation(animSlideDown);

        DimensionUtils.show(applogo);
        DimensionUtils.show(appname);

        anim1Timer = () -> {
            slogan.startAnimation(animSlideDownLogoText);
            DimensionUtils.show(slogan);
        };
        anim2Timer = () -> {
            DimensionUtils.show(privacyPolicyTextView);
            privacyPolicyTextView.setAnimation(animSlideFromRight);
        };

        // The delays are measured from this call: the slogan appears at 1200 ms and the policy
        // text at 2400 ms.
        animHandler.postDelayed(anim1Timer, 1200);
        animHandler.postDelayed(anim2Timer, 2400);
    }

    @Override
    public void onDestroyView2() {
        super.onDestroyView2();
        // Any exception thrown while clearing, for example from a field left null, is swallowed,
        // and the references below are still released.
        try {
            Log.i("SetupWizardWelcomeFragm", "onDetach!");
            applogo.clearAnimation();
            privacyPolicyTextView.clearAnimation();
            if (customHandler != null) {
                customHandler.removeCallbacksAndMessages(updateTimerThread);
            }
            // Removing the pending runnables stops them from touching views after this fragment's
            // view is destroyed.
            animHandler.removeCallbacks(anim1Timer);
            animHandler.removeCallbacks(anim2Timer);
        } catch (Exception e) {
        }

        // Nulling these releases the lambdas, which hold references to the destroyed views.
        updateTimerThread = null;
        anim1Timer = null;
        anim2Timer = null;
        customHandler = null;
        animHandler = null;
    }

    @Override
    public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        initViews(view);
        initAnims();
        playAnims();
    }

    @Override
    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent event) {
        super.dispatchLifecycleEvent(event);
    }

    @Override
    public void executeIfAlive(Runnable runnable) {
        // Delegates to FragmentHelper, passing this fragment along with the runnable.
        FragmentHelper.executeIfAlive(this, runnable);
    }
}
