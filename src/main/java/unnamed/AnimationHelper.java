package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating motion of the pictures in the premium screens' headers.
 */
public final class AnimationHelper {
    private static final long PERIOD_MS = 2400L;

    private AnimationHelper() {
    }

    /**
     * Moves each child of the container gently up and down, each a little later than the one
     * before, until the container leaves the window.
     */
    public static void start(@Nullable ViewGroup container) {
        if (container == null) {
            return;
        }
        float distance = DimensionUtils.dpToPx(container.getContext(), 6f);
        List<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            ObjectAnimator animator = ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, -distance, distance);
            animator.setDuration(PERIOD_MS / 2);
            animator.setStartDelay(i * PERIOD_MS / 6);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            animators.add(animator);
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                for (ValueAnimator animator : animators) {
                    if (animator.isPaused()) {
                        animator.resume();
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                for (ValueAnimator animator : animators) {
                    animator.pause();
                }
            }
        });
    }
}
