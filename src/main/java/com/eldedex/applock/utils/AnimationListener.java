package com.eldedex.applock.utils;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose events are all optional: a listener overrides the ones it
 * needs.
 */
public abstract class AnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
