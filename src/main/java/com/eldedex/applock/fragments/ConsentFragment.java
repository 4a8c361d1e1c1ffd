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
import com.eldedex.applock.setupwizard2.NewSetupWizardActivity;

import checks.CheckRunner;
import checks.InitListener;

import theme.AppThemeSettings;

import common.CollectionUtils;
import common.ViewUtils;

/**
 * Disclosure screen of the setup wizard. All three checks return true. When they are initialised,
 * a hint animation is shown if the list can scroll.
 */
public class ConsentFragment extends AsyncBaseFragment implements InitListener {
    private LottieAnimationView animationView;
    private RecyclerView        recyclerView;

    @Override
    public void onInitialized() {
        prepareAnimationView(recyclerView, animationView);
    }

    @Override
    public void onViewCreated2(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(rootView, savedInstanceState);

        animationView = rootView.findViewById(R.id.animationView);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        // Only tablets switch the animation; other layouts keep the one set in the layout.
        if (AppThemeSettings.isTabletLayout(rootView.getContext()))
            animationView.setAnimation(R.raw.acceptandcontinue_tablet);

        CheckRunner.of(recyclerView, this)
                .addCheck("RemoteConfig", () -> true)
                .addCheck("InstalledApps", () -> true)
                .addCheck("UsageStats", () -> true)
                .build().run();
    }

    @Override
    public void onEnableButton() {
        // The button is only enabled when hosted by NewSetupWizardActivity.
        if (getActivity() instanceof NewSetupWizardActivity)
            ((NewSetupWizardActivity) getActivity()).enableButton();
    }

    private void prepareAnimationView(RecyclerView recyclerView, LottieAnimationView animationView) {
        // Posted so the scroll check runs after the list has been laid out; before that,
        // canScrollVertically can report false.
        recyclerView.post(() -> {
            // Prepare animation view. Show animation only when the list is scrollable.
            if (recyclerView.canScrollVertically(1)) {
                animationView.animate().alphaBy(0).alpha(1)
                        .setDuration(300).withStartAction(
                                () -> ViewUtils.show(animationView)).start();

                // Hide the animation view once the user has scrolled past the touch slop.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // Touch slop is in pixels, scaled for the screen. Up and down scrolling both
                    // count because absolute deltas are added.
                    private final int        touchSlop         = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
                    private       int        scrolledDistance  = 0;

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dw) {
                        super.onScrolled(recyclerView, dx, dw);

                        scrolledDistance += Math.abs(dw);
                        if (scrolledDistance > touchSlop) {
                            // The listener removes itself, so the fade-out runs only once.
                            recyclerView.removeOnScrollListener(this);
                            animationView.animate().alphaBy(1).alpha(0).setDuration(300).withEndAction(
                                    () -> ViewUtils.hide(animationView)).start();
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
    public void dispatchLifecycleEvent(CollectionUtils.FragmentEvent fragmentEvent) {
        FragmentHelper.dispatchLifecycleEvent(this, fragmentEvent);
    }

    @Override
    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }
}
