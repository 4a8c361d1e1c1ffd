/*
 * Serves as the base for asynchronous fragments. It reports a screen view when shown, keeps its
 * redirect source across recreation, and supplies progress-bar size and view through a lazily
 * built ProgressProvider. The redirect source is set through withRedirectFrom and saved in the
 * instance state. It decides whether the view counts as spontaneous and whether an extra redirect
 * event is sent. Transition animations are wrapped so a BaseMainActivity host can toggle its tabs
 * around them.
 */
package com.eldedex.applock.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.analytics.Analytics;
import com.syvano.core.async.BGNAsyncBaseFragment;
import com.syvano.core.ViewEventTask;
import com.eldedex.applock.activities.BaseMainActivity;
import com.eldedex.applock.utils.ProgressProvider;

import lifecycle.ProgressHost;

import unnamed.ThemeColors;

public abstract class AsyncBaseFragment extends BGNAsyncBaseFragment {

    private ProgressHost provider;

    /**
     * Null or empty marks the screen view as spontaneous.
     */
    private String redirectFrom;

    {
        // Registered from the instance initializer, so every subclass instance gets the view
        // event. Example: with redirectFrom "home" on screen "x", it sends a non-spontaneous
        // screen view plus an "x_view" event whose redirect_from is "home".
        new ViewEventTask(this) {
            @Override
            public void sendEvent() {
                if (sendDefaultViewEvent()) {
                    boolean isSpontaneous = TextUtils.isEmpty(redirectFrom);
                    Analytics.screenView(getEventContext(), getScreenName(), isSpontaneous);
                    if (!isSpontaneous) {
                        Analytics.event(getEventContext(), getScreenName() + "_view")
                                .param("redirect_from", redirectFrom)
                                .send();
                    }
                }
            }
        };
    }

    /**
     * Subclasses return false to suppress both the screen view and the redirect event.
     */
    protected boolean sendDefaultViewEvent() {
        return true;
    }

    private void ensureProvider(Context context) {
        // Built once from the first context passed; later calls reuse it whatever context they
        // pass.
        if (provider == null) provider = new ProgressProvider(context);
    }

    @Override
    public boolean onBackPressed() {
        // Navigate to the home screen before the default back handling
        startActivity(new SuggestionsFragment().navigateToHomeScreen());
        return super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set only on recreation; a first creation keeps whatever withRedirectFrom set.
        if (savedInstanceState != null) {
            redirectFrom = savedInstanceState.getString("redirect_from");
        }
        ThemeColors.initTheme();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        try {
            // loadAnimation throws for an id with no animation, such as 0 when no transition is
            // set. The exception is swallowed and super supplies the default.
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        } catch (Exception e) { }

        if (animation != null) {
            // Wrapping in a set lets a listener be attached without changing the loaded animation.
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(animation);
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                    if (getActivity() instanceof BaseMainActivity) {
                        ((BaseMainActivity) getActivity()).enableTabs();
                    }
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    if (getActivity() instanceof BaseMainActivity) {
                        ((BaseMainActivity) getActivity()).disableTabOverlay();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }
            });
            return animSet;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("redirect_from", redirectFrom);
    }

    @Override
    public int provideHeight() {
        // getTargetContext supplies the context when the provider is first built.
        ensureProvider(getTargetContext());
        return provider.provideHeight();
    }

    @Override
    public View provideProgressBar() {
        ensureProvider(getTargetContext());
        return provider.provideProgressBar();
    }

    @Override
    public int provideWidth() {
        ensureProvider(getTargetContext());
        return provider.provideWidth();
    }

    public AsyncBaseFragment withRedirectFrom(String redirectFrom) {
        this.redirectFrom = redirectFrom;
        return this;
    }
}
