/*
 * Tallies finished step animators in the view's counter on the view's handler, and schedules
 * hiding once the tally reaches the target count.
 */
package com.eldedex.applock.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

class StepEndListener extends AnimatorListenerAdapter {

  final DesignPinView owner;
  final ValueAnimator animator;

  StepEndListener (DesignPinView owner, ValueAnimator animator) {this.owner = owner;this.animator = animator;}

  private void onStepDone (ValueAnimator a) {
    // Clearing the delay means that if this animator is started again, it runs without waiting.
    a.setStartDelay(0L);
    a.removeListener(this);
    owner.finishedCount++;
    if (owner.finishedCount >= owner.targetCount) {
      owner.scheduleHide();
    }
  }

  @Override public void onAnimationEnd (Animator animation) {
    super.onAnimationEnd(animation);
    owner.handler.post(() -> onStepDone(animator));
  }

}
