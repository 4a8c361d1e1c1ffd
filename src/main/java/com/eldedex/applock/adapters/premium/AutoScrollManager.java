/*
 * Scrolls a RecyclerView sideways at a steady rate, one step per display frame through
 * Choreographer, while the host is resumed. setup does nothing but mark the manager destroyed when
 * the global animator duration scale is 0. Otherwise it registers lifecycle, touch and attach
 * listeners, then starts scrolling. onResume and onStop set isActive, and updateAutoScrollState
 * starts or stops the frame loop to match. Detaching the list from its window stops scrolling for
 * good.
 */
package com.eldedex.applock.adapters.premium;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.core.LifecycleCallbacks;
import com.syvano.core.LifecycleHost;

import unnamed.CommonUtils;

public class AutoScrollManager extends RecyclerView.OnScrollListener implements LifecycleCallbacks, View.OnTouchListener, View.OnAttachStateChangeListener {
    private static final int AUTO_SCROLL_DELAY = 3_000;
    /**
     * Scroll speed in pixels per second.
     */
    private static final int PIXELS_IN_SECONDS = 125;

    private final RecyclerView recyclerView;
    private final Handler handler;

    private boolean isActive;
    private boolean isAutoScrollActive = false;
    private boolean isTouching = false;
    private boolean isDestroyed = false;
    private boolean isScrolling = false;
    private long lastFrameTime;

    public AutoScrollManager(LifecycleHost<?> lifecycleOwner, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        handler = new Handler(Looper.getMainLooper());
        setup(lifecycleOwner);
    }

    /**
     * The first frame after scheduleScroll only records its time; each later frame scrolls by the
     * elapsed time. Example: frames 20 ms apart give 20 / 1000 * 125 = 2.5, truncated to 2 px.
     * Whole milliseconds and fractional pixels are dropped each frame, not carried over.
     */
    private void performScroll(long nanoTime) {
        if (!isScrolling) {
            return;
        }
        if (lastFrameTime != 0) {
            final double diffInMillis = (nanoTime - lastFrameTime) / 1_000_000L;
            final int scrollAmount = (int) (diffInMillis / 1000d * PIXELS_IN_SECONDS);
            recyclerView.scrollBy(scrollAmount, 0);
        }
        lastFrameTime = nanoTime;
        // The callback posts itself again every frame; the loop ends on the first frame after
        // isScrolling turns false.
        Choreographer.getInstance().postFrameCallback(this::performScroll);
    }

    private void recycle() {
        stopAutoScroll();
        handler.removeCallbacksAndMessages(null);
        isActive = false;
        isAutoScrollActive = false;
    }

    private void scheduleScroll() {
        if (isDestroyed) {
            return;
        }
        isScrolling = true;
        // Clearing the timestamp keeps the first frame after a restart from scrolling by the whole
        // paused interval.
        lastFrameTime = 0;

        // Choreographer.getInstance returns the choreographer of the calling thread, so the post
        // is made on the main thread.
        CommonUtils.runOnMainThread(() -> Choreographer.getInstance().postFrameCallback(this::performScroll));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setup(LifecycleHost<?> lifecycleOwner) {
        if (!isAnimationsActive()) {
            isDestroyed = true; //early destroy. no need for more checks in updateAutoScrollState
            recycle();
        } else {
            lifecycleOwner.addLifecycleCallbacks(this);
            recyclerView.setOnTouchListener(this);
            recyclerView.addOnAttachStateChangeListener(this);
            isActive = true;
            updateAutoScrollState();
        }
    }

    private void startAutoScroll() {
        if (isDestroyed) {
            return;
        }
        // Prevents a second frame loop from starting while one is already running.
        if (isAutoScrollActive) {
            return;
        }
        isAutoScrollActive = true;
        scheduleScroll();
    }

    private void stopAutoScroll() {
        if (isDestroyed) {
            return;
        }
        if (!isAutoScrollActive) {
            return;
        }
        isScrolling = false;
        isAutoScrollActive = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void updateAutoScrollState() {
        if (isDestroyed) {
            return;
        }
        if (!isActive) {
            stopAutoScroll();
        } else {
            if (isTouching) {
                stopAutoScroll();
            } else {
                startAutoScroll();
            }
        }
    }

    @Override
    public void onResume(@NonNull LifecycleHost ui) {
        isActive = true;
        updateAutoScrollState();
    }

    @Override
    public void onStop(@NonNull LifecycleHost ui) {
        isActive = false;
        updateAutoScrollState();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // recycle runs before the flag is set because stopAutoScroll returns early once
        // isDestroyed is true; reversing the order would leave isScrolling true and the frame loop
        // running.
        recycle();
        isDestroyed = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so the list cannot be dragged by hand.
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    private boolean isAnimationsActive() {
        // The setting defaults to 1 when absent; 0 means the user has turned animator durations
        // off.
        float animatorScaleGlobal = Settings.Global.getFloat(recyclerView.getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);

        return animatorScaleGlobal > 0;
    }

    /**
     * No reference is returned. In the enabled case the instance stays reachable through the
     * listeners that setup registers; when animations are off, nothing is registered.
     */
    public static void wrap(LifecycleHost<?> lifecycleOwner, RecyclerView recyclerView) {
        new AutoScrollManager(lifecycleOwner, recyclerView);
    }
}
