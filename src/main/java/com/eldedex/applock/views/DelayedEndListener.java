/*
 * Handles the end of a selected button's forward scale animation. On the owner's handler it clears
 * the start delay, detaches itself and raises the owner's finished count. Once every chosen button
 * has finished, the owner hides the selection again by playing the scale animations in reverse.
 */
package com.eldedex.applock.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class DelayedEndListener extends AnimatorListenerAdapter {

    public final ValueAnimator animator;
    public final DesignPinView owner;

    public DelayedEndListener(DesignPinView owner, ValueAnimator animator) {
        this.owner = owner;
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        DesignPinView.handlerOf(owner).post(() -> {
            animator.setStartDelay(0);
            animator.removeListener(this);
            DesignPinView.incrementFinishedCount(owner);

            if (DesignPinView.getFinishedCount(owner)>=DesignPinView.getChosenCount(owner)) DesignPinView.retryHide(owner);

        });
    }
}
