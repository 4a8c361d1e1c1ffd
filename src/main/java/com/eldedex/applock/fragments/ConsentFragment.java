/*
 * Shows the consent screen: ConsentHelper fills a RecyclerView with the terms resource and three
 * consents, each registered with a lambda that returns true, and on completion enables the setup
 * wizard's button. After initialization a swipe hint animation fades in only if the list can
 * scroll further down, and fades out once the user has scrolled vertically past the touch slop.
 */
package com.eldedex.applock.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.core.FragmentHelper;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.NewSetupWizardActivity;

import com.syvano.consentmodule.ConsentCallback;
import com.syvano.consentmodule.ConsentHelper;

import unnamed.DeviceUtils;

import unnamed.AppLogger;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;

public class ConsentFragment extends AsyncBaseFragment implements ConsentCallback {
    /**
     * Swipe hint, switched to a tablet variant on tablets.
     */
    private LottieAnimationView animationView;
    private RecyclerView        recyclerView;

    @Override
    public void onInitialized() {
        // Called by ConsentHelper once the list is initialized, so scrollability can be measured
        // against the real content.
        prepareAnimationView(recyclerView, animationView);
    }

    @Override
    public void onViewCreated2(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(rootView, savedInstanceState);

        animationView = rootView.findViewById(R.id.swipe_gesture);
        recyclerView = rootView.findViewById(R.id.consent_recyclerview);

        if (DeviceUtils.isTablet(rootView.getContext()))
            animationView.setAnimation(R.raw.acceptandcontinue_tablet);

        // Builds the consent list and starts it; this fragment receives completion and error
        // callbacks.
        ConsentHelper.with(recyclerView).setTermsResource(R.raw.terms_and_conditions).setCallback(this)
                .addConsent("RemoteConfig", () -> true)
                .addConsent("InstalledApps", () -> true)
                .addConsent("UsageStats", () -> true)
                .build().start();
    }

    @Override
    public void onCompleted() {
        // Completion only enables the wizard button when hosted by the setup wizard activity.
        if (getActivity() instanceof NewSetupWizardActivity)
            ((NewSetupWizardActivity) getActivity()).enableButton();
    }

    @Override
    public void onError(String message, Throwable throwable) {
        AppLogger.error("ConsentFragment", message, throwable);
    }

    private void prepareAnimationView(RecyclerView recyclerView, LottieAnimationView animationView) {
        // Posting waits for the list's pending layout so canScrollVertically reflects the laid-out
        // content.
        recyclerView.post(() -> {
            // Prepare animation view. Show animation only when the list is scrollable.
            if (recyclerView.canScrollVertically(1)) {
                animationView.animate().alphaBy(0).alpha(1)
                        .setDuration(300).withStartAction(
                                () -> DimensionUtils.show(animationView)).start();

                // Hide the animation view once the user has scrolled past the touch slop.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // System distance in pixels below which movement is not treated as a scroll.
                    private final int        touchSlop         = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
                    private       int        scrolledDistance  = 0;

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dw) {
                        super.onScrolled(recyclerView, dx, dw);

                        // Absolute vertical deltas add up in both directions, e.g. with a slop of
                        // 16, scrolling 10 down and 10 up gives 20 and hides the hint.
                        scrolledDistance += Math.abs(dw);
                        if (scrolledDistance > touchSlop) {
                            // Removing the listener first makes the fade-out run once.
                            recyclerView.removeOnScrollListener(this);
                            animationView.animate().alphaBy(1).alpha(0).setDuration(300).withEndAction(
                                    () -> DimensionUtils.hide(animationView)).start();
                        }
                    }
                });
            }
        });
    }

    @Override
    public String getScreenName() {
        return "prominent_disclosure_screen";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_consent;
    }

    @Override
    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent fragmentEvent) {
        super.dispatchLifecycleEvent(fragmentEvent);
    }

    @Override
    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }
}
