package com.eldedex.applock.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Lottie animations one after another, in the order they were added; views without a
 * composition are skipped. With loop on, each animation repeats until {@link #advance()} moves
 * on (the listener hears every repeat); with loop off, each plays once and the next follows by
 * itself. Moving on hides the animation left behind. The last animation stays on screen.
 */
public final class AnimationSequencer {

    /** Told how the sequence goes; the index is the position in the order of addAnimation. */
    public interface SequenceListener {
        /** The sequence starts. */
        void onAnimationStart();

        /** The last animation played to its end (loop off); nothing follows. */
        void onAnimationEnd();

        /** The animation at the index is about to play; false stops the whole sequence. */
        boolean onStartForIndex(int animationIndex, @IdRes int id);

        /** The animation at the index ended or was left for the next one (called once per index). */
        void onEndForIndex(int animationIndex, @IdRes int id);

        /** The looping animation at the index started another cycle. */
        void onRepeatForIndex(int animationIndex, @IdRes int id);
    }

    private final List<LottieAnimationView> views = new ArrayList<>();
    private final List<Animator.AnimatorListener> animatorListeners = new ArrayList<>();
    private final List<Boolean> ended = new ArrayList<>();
    @Nullable
    private SequenceListener listener;
    private boolean loop = false;
    private int current = -1;
    private boolean released = false;

    @NonNull
    public AnimationSequencer withListener(@Nullable SequenceListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    public AnimationSequencer withLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    /** Adds the next animation of the sequence. */
    @NonNull
    public AnimationSequencer addAnimation(@NonNull LottieAnimationView view) {
        final int index = views.size();
        Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (!released && index == current && listener != null) {
                    listener.onRepeatForIndex(index, view.getId());
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (released || index != current || ended.get(index)) {
                    return;
                }
                // Played to its end (loop off): the next one follows, or the sequence is over.
                fireEnd(index);
                int next = nextPlayable(index);
                if (next >= 0) {
                    moveTo(next);
                } else if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        };
        views.add(view);
        animatorListeners.add(animatorListener);
        ended.add(false);
        view.addAnimatorListener(animatorListener);
        return this;
    }

    /** Plays the first animation that has a composition. */
    public void start() {
        if (released) {
            return;
        }
        if (listener != null) {
            listener.onAnimationStart();
        }
        int first = nextPlayable(-1);
        if (first >= 0) {
            play(first);
        } else if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    /** Whether an animation with a composition follows the current one. */
    public boolean canAdvance() {
        return !released && current >= 0 && nextPlayable(current) >= 0;
    }

    /** Leaves the current animation for the next one; does nothing when none follows. */
    public void advance() {
        if (released || current < 0) {
            return;
        }
        int next = nextPlayable(current);
        if (next < 0) {
            return;
        }
        int previous = current;
        fireEnd(previous);
        moveTo(next);
    }

    /** The index of the animation playing now (-1 before start). */
    public int getCurrentAnimationIndex() {
        return current;
    }

    /** Stops every animation; no more events are told. */
    public void release() {
        released = true;
        for (int i = 0; i < views.size(); i++) {
            LottieAnimationView view = views.get(i);
            view.removeAnimatorListener(animatorListeners.get(i));
            view.cancelAnimation();
        }
        listener = null;
    }

    private void moveTo(int next) {
        LottieAnimationView previous = current >= 0 ? views.get(current) : null;
        // Set first, so the end event of the cancelled animation is not taken for this one.
        current = next;
        if (previous != null) {
            previous.cancelAnimation();
            previous.setVisibility(View.INVISIBLE);
        }
        play(next);
    }

    private void play(int index) {
        current = index;
        LottieAnimationView view = views.get(index);
        view.setVisibility(View.VISIBLE);
        view.setRepeatCount(loop ? LottieDrawable.INFINITE : 0);
        if (listener != null && !listener.onStartForIndex(index, view.getId())) {
            release();
            return;
        }
        if (!released) {
            view.playAnimation();
        }
    }

    private void fireEnd(int index) {
        if (ended.get(index)) {
            return;
        }
        ended.set(index, true);
        if (listener != null) {
            listener.onEndForIndex(index, views.get(index).getId());
        }
    }

    private int nextPlayable(int after) {
        for (int i = after + 1; i < views.size(); i++) {
            if (views.get(i).getComposition() != null) {
                return i;
            }
        }
        return -1;
    }
}
