/*
 * Fades out a Lottie animation once the user has scrolled a RecyclerView past the system touch
 * slop, then passes the view to a helper that hides it.
 */
package com.eldedex.applock.fragments;

import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import util.ViewUtils;

class ScrollFadeListener extends RecyclerView.OnScrollListener {
    private final int touchSlop;
    final PrivacyPolicyFragment fragment;
    final RecyclerView recycler;
    final LottieAnimationView animation;
    /**
     * Running sum of absolute vertical deltas, so scrolling up and down both count toward the
     * slop.
     */
    private int scrolledDistance;

    ScrollFadeListener(PrivacyPolicyFragment fragment, RecyclerView recycler, LottieAnimationView animation) {
        this.fragment = fragment;
        this.recycler = recycler;
        this.animation = animation;
        this.touchSlop = ViewConfiguration.get(recycler.getContext()).getScaledTouchSlop();
        this.scrolledDistance = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrolledDistance += Math.abs(dy);
        // With a slop of 8, deltas of 5 then -4 add up to 9 and trigger the fade.
        boolean isScrolling = scrolledDistance > touchSlop;
        if (isScrolling) {
            // Detaching first stops later scroll events from starting the fade again.
            recyclerView.removeOnScrollListener(this);
            animation.animate()
                    .alphaBy(1.f)
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction(() -> fadeOutView(animation))
                    .start();
        }
    }

    public static void fadeOutView(LottieAnimationView animation) {
        fadeOutLottie(animation);
    }

    private static void fadeOutLottie(LottieAnimationView animationView) {
        ViewUtils.hideAnimation(animationView);
    }
}
