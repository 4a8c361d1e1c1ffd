/*
 * Counts the ends of the reversed scale animations in one round of selected buttons, and finishes
 * the round once the count reaches the owner's chosen count. One instance and its counter are
 * shared by every animator of the round, so each end adds to the same total.
 */
package com.eldedex.applock.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.concurrent.atomic.AtomicInteger;

public class CountingEndListener extends AnimatorListenerAdapter {
    public final AtomicInteger counter;
    public final DesignPinView owner;

    public CountingEndListener(DesignPinView owner, AtomicInteger counter) {
        this.owner = owner;
        this.counter = counter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // A detached view only marks a pending start and does not advance the count, so the next
        // attach can start a fresh selection when auto-randomizing is off.
        if (!owner.isAttachedToWindow()) {
            DesignPinView.setPendingStart(owner, true);
            return;
        }

        DesignPinView.handlerOf(owner).post(() -> {
            animation.removeListener(this);

            int finishedAmount = counter.incrementAndGet();
            if (finishedAmount >= DesignPinView.getChosenCount(owner)) {
                DesignPinView.finishRound(owner);
            }
        });
    }
}
