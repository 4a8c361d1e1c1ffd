/*
 * Serves as the base for plain fragments. It inflates the layout named by getLayoutId, reports a
 * screen view when shown, and keeps its redirect source across recreation. A non-empty redirect
 * source makes the screen view non-spontaneous and adds a "<screen name>_view" event that carries
 * it. Transition animations are wrapped so a BaseMainActivity host enables its tabs at the start
 * and removes its tab overlay at the end.
 */
package com.eldedex.applock.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.analytics.Analytics;
import com.syvano.core.BGNBaseFragment;
import com.syvano.core.ViewEventTask;
import com.eldedex.applock.activities.BaseMainActivity;

import unnamed.ThemeColors;

public abstract class BaseFragment extends BGNBaseFragment {

    /**
     * There is no setter here, so only restoration from saved state under "redirect_from" sets it.
     */
    private String redirectFrom;

    {
        // Created in the instance initializer, so each instance is registered at construction,
        // before any lifecycle call.
        new ViewEventTask(this) {
            @Override
            public void sendEvent() {
                boolean isSpontaneous = TextUtils.isEmpty(redirectFrom);
                Analytics.screenView(getEventContext(), getScreenName(), isSpontaneous);
                if (!isSpontaneous) {
                    Analytics.event(getEventContext(), getScreenName() + "_view")
                            .param("redirect_from", redirectFrom)
                            .send();
                }
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Null on first creation, which leaves the field null and the view spontaneous.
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
            // An id with no animation, such as 0, makes loadAnimation throw. The catch leaves
            // animation null, so super decides.
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        } catch (Exception e) { }

        if (animation != null) {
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

    @LayoutRes
    public int getLayoutId() {
        // 0 means subclasses create the view in onCreateView.
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A subclass that keeps the 0 default and does not override this method fails here when
        // its view is created.
        if (getLayoutId() == 0) {
            throw new IllegalStateException("Either override getLayoutId and provide a valid layout resource, " +
                    "or override onCreateView to manually create the view.");
        }
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back.
        outState.putString("redirect_from", redirectFrom);
    }
}
