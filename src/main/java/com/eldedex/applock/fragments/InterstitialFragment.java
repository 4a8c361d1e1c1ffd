/*
 * Runs an interstitial ad step, then routes the user on according to a LockMode. On a fresh start
 * the view fades in, and performInterstitial runs 300 ms later. It shows the ad only when the
 * activity is resumed and the ad is ready. Otherwise, or once the ad closes or fails,
 * performAfterAd sends the user to suggestions or premium, or simply closes. isAdShown and
 * isSuggestionsFragmentSet are saved with the state, so a recreated fragment continues from where
 * it left off rather than showing the ad again. setShowMode must be called before the view is
 * created, because the ad step and onSaveInstanceState both read showMode.
 */
package com.eldedex.applock.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvano.core.BGNBaseActivity;
import com.syvano.core.FragmentHelper;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.PremiumActivity;

import unnamed.AdListener;
import unnamed.AdManager;
import unnamed.CommonUtils;
import unnamed.LockMode;

public class InterstitialFragment extends AsyncBaseFragment {
    /**
     * Supplies the ad key and the redirect source, and picks the branch taken in performAfterAd.
     */
    private LockMode showMode;

    private boolean isAdShown = false;
    private boolean isSuggestionsFragmentSet = false;
    private boolean fadeInFromHidden = false;

    /**
     * After restoration, an ad is shown only if none was shown before; otherwise the flow goes
     * straight to the post-ad routing.
     */
    private void afterSaveState() {
        if (!isAdShown) {
            performInterstitial();
        } else {
            performAfterAd();
        }
    }

    private void performInterstitial() {
        BGNBaseActivity activity = getBaseActivity();
        if (activity == null) {
            return;
        }

        // A paused or stopped activity counts as not ready, so the ad is skipped and routing runs
        // at once instead.
        final boolean interstitialReady = activity.isActivityResumed() && AdManager.isAdReady(activity, showMode.getKey());

        if (interstitialReady) {
            final AdListener adCallback = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The listener removes itself in both callbacks, so it reacts to one showing
                    // only and is not left registered with AdManager.
                    AdManager.removeListener(this);
                    // Routing waits 300 ms after the ad closes, whereas a failed ad routes
                    // immediately.
                    postDelayed(InterstitialFragment.this::performAfterAd, 300);

                }

                @Override
                public void onAdFailed(String errorMessage) {
                    super.onAdFailed(errorMessage);
                    AdManager.removeListener(this);
                    performAfterAd();
                }
            };

            AdManager.addListener(showMode.getKey(), adCallback);
            AdManager.show(activity, showMode.getKey());

        } else {
            performAfterAd();
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The mode is saved as an ordinal, so reordering LockMode changes what a restored
        // fragment reads. A missing key falls back to ordinal 0.
        outState.putInt("showMode", showMode.ordinal());
        outState.putBoolean("isAdShown", isAdShown);
        outState.putBoolean("isSuggestionsFragmentSet", isSuggestionsFragmentSet);
    }


    @Override
    public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        if (savedInstanceState != null) {
            showMode = LockMode.fromOrdinal(savedInstanceState.getInt("showMode", 0));
            isAdShown = savedInstanceState.getBoolean("isAdShown", false);
            isSuggestionsFragmentSet = savedInstanceState.getBoolean("isSuggestionsFragmentSet", false);
            // Resumes the flow from the restored flags instead of replaying the fade-in.
            afterSaveState();
        } else {
            // On a fresh start the view fades in over 200 ms (from hidden after animateIn), and
            // the ad is attempted 300 ms later.
            if (fadeInFromHidden) view.setAlpha(0f);
            view.animate().alphaBy(0.0f).alpha(1.0f).setDuration(200).start();
            view.postDelayed(this::performInterstitial, 300);
        }
    }

    public void performAfterAd() {
        // Set first, so any state saved from now on restores straight into routing and not into
        // another ad.
        isAdShown = true;
        if (showMode == LockMode.SUGGESTIONS) {
            // Guards against calling twice, for example after a close callback and a restore, so
            // at most one SuggestionsFragment transaction is made.
            if (!isSuggestionsFragmentSet) {
                isSuggestionsFragmentSet = true;
                // A detached fragment cannot use its child manager, so the activity is finished
                // instead.
                if (isAdded()) {
                    SuggestionsFragment suggestionsFragment = (SuggestionsFragment) new SuggestionsFragment().withRedirectFrom(showMode.getRedirectSource());
                    final FragmentManager fragmentManager = getChildFragmentManager();
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.interstitial_layout, suggestionsFragment, SuggestionsFragment.class.getName());
                    // Ad callbacks can arrive after the state has been saved, where commit() would
                    // throw, so the transaction is allowed to lose state.
                    transaction.commitAllowingStateLoss();
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else if (showMode == LockMode.GET_PREMIUM) {
            final BGNBaseActivity activity = getBaseActivity();
            if (activity != null) {
                PremiumActivity.start(activity, showMode.getRedirectSource());
                try {
                    // The fragment removes itself synchronously before the activity finishes.
                    // Failures are swallowed, so finish() is still attempted.
                    activity.getSupportFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
                } catch (Throwable t) {

                }
                try {
                    activity.finish();
                } catch (Throwable t) {

                }
            }
        } else {
            final BGNBaseActivity activity = getBaseActivity();
            if (activity != null) {
                try {
                    activity.getSupportFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
                } catch (Throwable ignored) {

                }
                try {
                    activity.finish();
                } catch (Throwable ignored) {

                }
            }
        }

    }

    @Override
    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent event) {
        super.dispatchLifecycleEvent(event);
    }

    @Override
    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_interstitial;
    }

    @Size(max = 100)
    @Override
    public String getScreenName() {
        return FragmentHelper.getScreenName(this);
    }

    /**
     * The view starts hidden and fades in, for a screen rebuilt after its ad was shown. Must be
     * called before the fragment is added.
     */
    public void animateIn() {
        fadeInFromHidden = true;
    }

    /** Finishes the fade-in that leaving the screen may have cut short. */
    public void resumeAnimation() {
        View view = getView();
        if (view != null && view.getAlpha() < 1f) {
            view.animate().alpha(1f).setDuration(200).start();
        }
    }

    /**
     * Returns this so it can be chained while the fragment is built.
     */
    public InterstitialFragment setShowMode(LockMode showMode) {
        this.showMode = showMode;
        return this;
    }
}
