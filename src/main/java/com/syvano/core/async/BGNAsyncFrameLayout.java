/*
 * Shows a placeholder view from a ProgressHost while real content is prepared elsewhere, then
 * crossfades to the content when showContent is called. Work that must wait for the content goes
 * through runWhenReady and is queued until showContent sets ready and drains the queue. Once the
 * layout leaves the window it clears the queue and refuses later work, and showContent no longer
 * has any effect. Restoring saved view state uses the same queue, so the state reaches the real
 * content rather than the placeholder.
 */
package com.syvano.core.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.Queue;

import lifecycle.ProgressHost;
import unnamed.AsyncLayoutListener;
import unnamed.BoundedQueue;
import unnamed.CommonUtils;

@SuppressLint("ViewConstructor")
public class BGNAsyncFrameLayout extends FrameLayout {
    /**
     * Holds the actions deferred by runWhenReady until showContent runs them. It is created with a
     * capacity of 50, and what happens when it is full is up to BoundedQueue.
     */
    public final Queue<Runnable> pendingTasks = new BoundedQueue<>(50);
    public final AsyncLayoutListener listener;
    public final View contentView;
    /**
     * ready becomes true only in showContent. detached becomes true only on window detach and is
     * never reset.
     */
    public boolean ready = false;
    public boolean detached = false;

    public BGNAsyncFrameLayout(@NonNull Context context, @NonNull AsyncLayoutListener listener,
                               @NonNull ProgressHost asyncLoadingPlaceholder) {
        super(context);
        this.listener = listener;
        this.contentView = asyncLoadingPlaceholder.provideProgressBar();
        // With no placeholder nothing is added, and crossfadeTo later skips the fade-out.
        if (this.contentView == null)
            return;

        int width = asyncLoadingPlaceholder.provideWidth();
        int height = asyncLoadingPlaceholder.provideHeight();
        // A provided value of -2 is passed on as WRAP_CONTENT. Any other value, such as an exact
        // pixel size, goes through unchanged.
        width = width == -2 ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
        height = height == -2 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        addView(contentView, params);
    }

    public final void crossfadeTo(@NonNull final View newContent) {
        // Animate content.
        final DecelerateInterpolator interpolator = new DecelerateInterpolator();
        final BGNAsyncFrameLayout self = this;

        // Fade out the placeholder view.
        if (contentView != null) {
            // The placeholder fades out over 300 ms and is removed in the end action. Any
            // exception from the removal is swallowed, so the end of the animation cannot throw.
            contentView.animate().alphaBy(1.0f).alpha(0.0f)
                    .setInterpolator(interpolator).setDuration(300)
                    .withEndAction(() -> {
                        try {
                            self.removeView(contentView);
                        } catch (Exception e) {
                            // Ignore failures while removing the placeholder.
                        }
                    })
                    .start();
        }

        // Fade in the new content view.
        newContent.setAlpha(0.0f);
        // New content is added fully transparent and fades in with the same interpolator and
        // duration, so both fades run at the same time.
        addView(newContent);
        newContent.animate().alphaBy(0.0f).alpha(1.0f)
                .setInterpolator(interpolator).setDuration(300).start();
    }

    public void cancelPending(@NonNull Runnable actor) {
        // Removes a queued action by equality. It has no effect if the action already ran or was
        // never queued.
        pendingTasks.remove(actor);
    }

    public void showContent(@NonNull View newContent) {
        // After detach nothing happens: the content is not added and ready stays false.
        if (!detached) {
            crossfadeTo(newContent);
            // ready is set before draining, so an action that calls runWhenReady during the drain
            // runs at once instead of being queued again.
            ready = true;

            listener.setContentShown(true);
            CommonUtils.drainQueue(pendingTasks, Runnable::run);
        }
    }

    public void runWhenReady(@NonNull Runnable actor) {
        if (detached)
            return;

        // For example, before showContent an action is queued and runs later during the drain;
        // after it, the action runs at once on the caller's thread.
        if (ready)
            actor.run();
        else
            pendingTasks.offer(actor);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // Clearing drops the queued actions. Because detached stays true, later runWhenReady calls
        // return without queuing anything.
        pendingTasks.clear();
        listener.onDetached();
    }

    @Override
    public void restoreHierarchyState(SparseArray<Parcelable> container) {
        // The restore is deferred until content is shown. If the layout detaches first, the saved
        // state is never applied.
        runWhenReady(() -> BGNAsyncFrameLayout.super.restoreHierarchyState(container));
    }
}
