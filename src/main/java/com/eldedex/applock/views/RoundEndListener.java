/*
 * Counts animators that end in a round, using a counter shared by all listeners of that round, and
 * resets the round on the view's handler once the count reaches the view's target count.
 */
package com.eldedex.applock.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.concurrent.atomic.AtomicInteger;

class RoundEndListener extends AnimatorListenerAdapter {

  final DesignPinView owner;
  final AtomicInteger finished;

  RoundEndListener (DesignPinView owner, AtomicInteger finished) {this.owner = owner;this.finished = finished;}

  private void onRoundStepDone (Animator anim, AtomicInteger finishedAtomic) {
    anim.removeListener(this);
    if (finishedAtomic.incrementAndGet() >= owner.targetCount) {
      owner.resetRound();
    }
  }

  @Override public void onAnimationEnd (Animator animation) {
    super.onAnimationEnd(animation);
    // If the view is detached, this end is not counted and only the pending flag is set.
    if (!owner.isAttachedToWindow()) {
      owner.pending = true;
      return;
    }
    owner.handler.post(() -> onRoundStepDone(animation, finished));
  }

}
