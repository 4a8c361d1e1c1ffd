/*
 * Plays a post-lock sequence for one app. The app icon animates through a motion layout, a lock
 * animation plays, and an interstitial ad may show before the host activity is told to show its
 * header fragment. setImage must supply the icon before the view is created; with no icon the host
 * activity is finished at once. Each step after the motion transition goes through runIfVisible,
 * so a fragment that is no longer resumed finishes the activity instead of continuing.
 */
package com.eldedex.applock.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.motion.widget.TransitionAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.core.BGNBaseActivity;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.BaseAfterLockActivity;

import unnamed.AdListener;
import unnamed.AdManager;
import unnamed.AdUnitIds;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.ThemeColors;

public class AfterLockFragment extends AsyncBaseFragment {

    /**
     * Set by setImage; null when no icon was supplied, which makes onViewCreated2 end the screen.
     */
    private Drawable appIcon;

    /**
     * Returns null when the fragment is detached or its view is gone, so every caller must check
     * the result.
     */
    private <T extends View> T findViewById(@IdRes int viewId) {
        if (!isAdded() || getView() == null) return null;
        return getView().findViewById(viewId);
    }

    private void handleTheme(View root) {
        if (!isAdded() || getBaseActivity() == null) return;

        // Pads the root by the status-bar inset; an inset of 0 leaves the padding untouched.
        if (getBaseActivity().getStatusBarInset() != 0) {
            DimensionUtils.setTopPadding(root, getBaseActivity().getStatusBarInset());
        }

        if (root.getParent() instanceof View) {
            ((View) root.getParent()).setBackgroundColor(ThemeColors.getBackgroundColor());
        }

        // The status bar takes the dialog background attribute, resolved against the context from
        // getThemedContext.
        ThemeColors.setStatusBarColor(getBaseActivity(), ThemeColors.resolveColor(getThemedContext(), R.attr.dialog_background_color));
    }

    @Override
    public void onViewCreated2(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(root, savedInstanceState);

        handleTheme(root);

        if (appIcon != null) {
            MotionLayout motionLayout = root.findViewById(R.id.motion_layout);
            ImageView appIconView = root.findViewById(R.id.afterAppIcon);
            appIconView.setImageDrawable(appIcon);
            // The listener set next waits for a transition to complete before anything else runs.
            motionLayout.transitionToState(R.id.final_state);

            motionLayout.setTransitionListener(new TransitionAdapter() {
                @Override
                public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                    super.onTransitionCompleted(motionLayout, currentId);
                    // Only a transition that completes at intermediate_state starts the lock
                    // animation; completions at any other state are ignored.
                    if (currentId != R.id.intermediate_state)
                        return;
                    // After 150 ms, the lock animation starts only if the fragment is still
                    // resumed; otherwise the activity is finished.
                    postDelayed(this::runLockAnimation, 150);
                }

                private static void startLockAnimation(AfterLockFragment fragment) {
                    fragment.playLockAnimation();
                }

                private void runLockAnimation() {
                    runIfVisible(() -> startLockAnimation(AfterLockFragment.this));
                }
            });
        } else {
            // With no icon to animate, the host activity is finished if one is found.
            Activity activity = CommonUtils.findContext(root.getContext(), Activity.class);
            if (activity != null) activity.finish();
        }
    }

    private void playLockAnimation() {
        LottieAnimationView animationView = findViewById(R.id.lottie_lock_animation);
        if (animationView != null) {
            // The end listener is added before playAnimation, so the finished animation leads on
            // to the interstitial step.
            animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    runIfVisible(() -> performInterstitialTask());
                }
            });
            animationView.setAlpha(1f);
            animationView.playAnimation();
        }
    }


    private void performInterstitialTask() {
        runIfVisible(this::showInterstitial);
    }

    /**
     * Runs the task only while the fragment is resumed. Otherwise it finishes the host activity,
     * so leaving the screen mid-sequence closes it rather than continuing later.
     */
    private void runIfVisible(Runnable runnable) {
        if (isFragmentResumed()) {
            runnable.run();
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private void showInterstitial() {
        String interstitialAdUnit = AdUnitIds.afterLockUnitId();
        // Only a ready ad is shown; when none is ready, the sequence switches straight to the
        // header fragment.
        if (AdManager.isAdReady(getBaseActivity(), interstitialAdUnit)) {
            AdManager.addListener(interstitialAdUnit, new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Both callbacks remove the listener, so later ad events for this unit no
                    // longer reach this fragment.
                    AdManager.removeListener(this);
                    // There is a 300 ms pause after the ad closes before the header fragment is
                    // shown.
                    postDelayed(() -> switchToFinalStateFrom(AfterLockFragment.this), 300);
                }

                @Override
                public void onAdFailed(String error) {
                    super.onAdFailed(error);
                    AdManager.removeListener(this);
                    // A failed ad switches at once, with no delay.
                    switchToFinalState();
                }

                private static void switchToFinalStateFrom(AfterLockFragment fragment) {
                    fragment.switchToFinalState();
                }
            });
            BGNBaseActivity activity = getBaseActivity();
            if (activity != null) {
                activity.setStartingActivity(true);
                AdManager.show(activity, interstitialAdUnit);
            }
        } else {
            switchToFinalState();
        }

        // Runs in both branches, after the ad is shown or after the switch has already been made.
        if (getActivity() instanceof BaseAfterLockActivity) {
            ((BaseAfterLockActivity) getActivity()).disableBackPressAndCancel();
        }
    }

    private void switchToFinalState() {
        // Hosts that are not a BaseAfterLockActivity get no switch.
        if (getActivity() instanceof BaseAfterLockActivity) {
            ((BaseAfterLockActivity) getActivity()).showHeaderFragment();
        }
    }

    @Override
    protected Context getThemedContext() {
        return ThemeColors.wrap(getContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.afterlock_fragment;
    }

    /**
     * A fluent setter; it must be called before the view is created, because onViewCreated2 reads
     * the icon once.
     */
    public AfterLockFragment setImage(Drawable drawable) {
        appIcon = drawable;
        return this;
    }
}
