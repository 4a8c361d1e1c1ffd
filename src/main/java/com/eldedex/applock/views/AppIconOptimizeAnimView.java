/*
 * Frame layout that builds a fixed number of hidden icon views while it is constructed, each with
 * its own 500 ms value animator. During a run an icon is scaled and faded in the outer fifths of
 * the run and slides from a randomly chosen edge toward the centre in the middle. onLayout
 * recomputes the edge and centre coordinates that each frame reads. When an animator ends, the
 * next queued image for that icon is loaded and shared counters track finished runs. Maps keyed by
 * icon hold the animators, image targets and path lists, and all of them are emptied on detach.
 */
package com.eldedex.applock.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.eldedex.applock.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.ImageFileLoader;
import unnamed.ImageTarget;
import unnamed.Preconditions;
import unnamed.SmoothInterpolator;

public class AppIconOptimizeAnimView extends FrameLayout {

    /**
     * Shared random source for each icon's edge flags and edge percentage.
     */
    public final Random random = new Random();
    /**
     * One animator per icon, filled by createAnimator; onDetachedFromWindow cancels them all.
     */
    public final Map<View, ValueAnimator> animators = new HashMap<>();
    /**
     * Filled lazily by getOrCreateTarget so each icon reuses a single target; on detach their
     * Glide requests are cleared.
     */
    public final Map<View, ImageTarget<Drawable>> targets = new HashMap<>();
    /**
     * Queued image paths per icon; loadNextImage reads the entry at currentCount + 1.
     */
    public final Map<View, List<String>> imagePaths = new HashMap<>();
    public final Interpolator interpolator = new SmoothInterpolator();

    /**
     * Defaults that readAttributes replaces with attribute values or the same fallbacks.
     */
    public int iconCount = 15;
    public int maxAppCount = 50;
    /**
     * Icon size in pixels; half of it offsets the centre so an icon's middle lines up with the
     * view's middle.
     */
    public int iconSize = 0;
    public int halfIconSize = 0;
    public int centerX = 0;
    public int centerY = 0;
    /**
     * Bounds for an icon's top-left corner, kept inside the view; all are 0 until the first
     * layout.
     */
    public int minX = 0;
    public int maxX = 0;
    public int minY = 0;
    public int maxY = 0;
    /**
     * Compared when an icon has no next image; completion is reported only on exact equality.
     */
    public int totalCount = 0;
    public int finishedCount = 0;

    public AppIconOptimizeAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppIconOptimizeAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children and animators are created here, before the first layout, so the positions set
        // in this first pass are computed with every bound still 0.
        readAttributes(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        // Make sure all animations are stopped.
        runSafely(() -> CommonUtils.forEach(animators, (v, animator) -> {
            // Listeners are removed before cancel() because cancel also triggers onAnimationEnd,
            // which would otherwise load another image.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }));

        // Make sure no additional image loading is happening.
        runSafely(() -> CommonUtils.forEach(targets, (v, target) ->
                Glide.with(getContext().getApplicationContext()).clear(target)));
        runSafely(() -> CommonUtils.forEach(imagePaths, (v, list) -> list.clear()));
        // The maps are emptied after the cleanup loops so no icon, animator or target is still
        // referenced once the view is detached.
        animators.clear();
        targets.clear();
        imagePaths.clear();

        // Drops the child icons without requesting another layout pass.
        removeAllViewsInLayout();
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a 400×800 view with 56 px icons gives maxX 344, maxY 744, centerX 172 and
        // centerY 372.
        minX = 0;
        maxX = getWidth() - iconSize;
        minY = 0;
        maxY = getHeight() - iconSize;
        centerX = getWidth() / 2 - halfIconSize;
        centerY = getHeight() / 2 - halfIconSize;
    }

    /**
     * The attributes must be read first because addIcons uses iconCount and iconSize, and
     * setupAnimators walks the children that addIcons has just added.
     */
    public final void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppIconOptimizeAnimView);
        try {
            iconCount = ta.getInteger(R.styleable.AppIconOptimizeAnimView_aioav_iconCount, 15);
            iconSize = ta.getDimensionPixelSize(R.styleable.AppIconOptimizeAnimView_aioav_iconSize, DimensionUtils.dpToPx(context, 56f));
            maxAppCount = ta.getInteger(R.styleable.AppIconOptimizeAnimView_aioav_maxAppCount, 50);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            ta.recycle();
        }

        halfIconSize = iconSize / 2;
        addIcons();
        setupAnimators();
    }

    public final void addIcons() {
        // A zero or negative count fails the precondition; the return keeps the loop from running
        // if fail does not throw.
        if (iconCount <= 0) {
            Preconditions.fail("iconCount has to be 0 or bigger.");
            return;
        }

        // Pre-make the icons.
        for (int i = 0; i < iconCount; i++) {
            addView(createIconView(), createLayoutParams());
        }
    }

    public final EdgeImageView createIconView() {
        EdgeImageView imageView = new EdgeImageView(getContext());
        randomizeEdge(imageView);
        setEdgePercent(imageView);
        imageView.setVisibility(View.INVISIBLE);
        return imageView;
    }

    /**
     * Sets one horizontal flag (2 for right, otherwise 1) and one vertical flag (32 for bottom,
     * otherwise 16); getEdgeX and getEdgeY test only 2 and 32, so 1 and 16 mean left and top.
     */
    public final void randomizeEdge(@NonNull EdgeImageView imageView) {
        int edge;
        // Parity works for negative values too: -4 % 2 is 0 and -3 % 2 is -1.
        if (isEven(random.nextInt())) {
            edge = combineFlags(0, 2);
        } else {
            edge = combineFlags(0, 1);
        }

        edge = isEven(random.nextInt()) ? combineFlags(edge, 32) : combineFlags(edge, 16);
        imageView.setEdge(edge);
    }

    private void setEdgePercent(EdgeImageView imageView) {
        // Picks at random which axis gets a percentage; this choice is independent of the edge
        // flags. The other axis is not set here.
        int edge = isEven(random.nextInt()) ? 16 : 1;
        // Gives 0.00 to 0.99 in steps of 0.01; for example, nextInt returning 37 gives 0.37.
        float percent = random.nextInt(100) / 100f;
        if (edge == 16) {
            imageView.setEdgePercentY(percent);
        } else {
            imageView.setEdgePercentX(percent);
        }
    }

    public final boolean isEven(int value) {
        return value % 2 == 0;
    }

    public final FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(iconSize, iconSize);
    }

    public final void setupAnimators() {
        for (int i = 0; i < getChildCount(); i++) {
            EdgeImageView imageView = (EdgeImageView) getChildAt(i);
            resetIcon(imageView);
            // Child index i becomes a start delay of i × 100 ms, so the fourth icon (i = 3) waits
            // 300 ms.
            createAnimator(imageView, i);
        }
    }

    public final void resetIcon(EdgeImageView imageView) {
        // The edge percentage runs from 0 at the edge bound to 1 at the centre, so a right-side
        // icon with 0.5 starts halfway between maxX and centerX.
        imageView.setOriginalTranslationX(getEdgeX(imageView.getEdge(), imageView.getEdgePercentX()));
        imageView.setOriginalTranslationY(getEdgeY(imageView.getEdge(), imageView.getEdgePercentY()));
        imageView.setSize(0);
        // Size 0 and hidden until loadImage shows the icon again.
        imageView.setVisibility(INVISIBLE);
    }

    public final void loadImage(EdgeImageView imageView, String path) {
        // The icon is shown before its image arrives, because the file is resolved asynchronously.
        imageView.setVisibility(VISIBLE);
        ImageFileLoader.load(getContext(), path, new ImageFileLoader.Callback() {
            @Override
            public void onLoaded(File file) {
                // Uses the application context, so the Glide request is not tied to an activity's
                // lifecycle; the icon's reused target receives the drawable.
                Glide.with(AppIconOptimizeAnimView.this.getContext().getApplicationContext()).load(file)
                        .into(getOrCreateTarget(imageView));
            }
        });
    }

    public final boolean loadNextImage(EdgeImageView imageView, int currentCount) {
        List<String> list = imagePaths.get(imageView);
        // Returns false when the icon has no list or the list is too short, which tells the end
        // listener this icon has nothing more to show. With currentCount 0 and a two-item list, it
        // resets the icon and loads the path at index 1.
        if (list != null && list.size() >= (currentCount + 1)) {
            resetIcon(imageView);
            loadImage(imageView, list.get(currentCount + 1));
            return true;
        }

        return false;
    }

    public final void createAnimator(EdgeImageView imageView, int startValue) {
        // Per-icon counter captured by the end listener; AtomicInteger acts as a mutable holder,
        // which the anonymous class needs.
        AtomicInteger count = new AtomicInteger(0);

        // Each run lasts 500 ms, and applyAnimationFrame receives the fraction from 0 to 1 on
        // every frame.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(500);
        valueAnimator.setStartDelay(startValue * 100L);
        valueAnimator.addUpdateListener(animation ->
                applyAnimationFrame(imageView, valueAnimator.getAnimatedFraction()));

        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When another image is queued, this icon's count and finishedCount both advance.
                // When none is queued, completion is reported only if finishedCount already equals
                // totalCount; otherwise finishedCount advances.
                if (loadNextImage(imageView, count.get())) {
                    count.incrementAndGet();
                    ++finishedCount;
                } else if (finishedCount == totalCount) {
                    onAnimationsComplete();
                } else {
                    ++finishedCount;
                }

                // Only the first run is staggered; later runs of this animator start without
                // delay.
                valueAnimator.setStartDelay(0);
            }
        });

        animators.put(imageView, valueAnimator);
    }

    public final void applyAnimationFrame(EdgeImageView imageView, float fraction) {
        // Middle phase moves the icon, the outer phases scale and fade it.
        if (fraction >= 0.2f && fraction <= 0.8f) {
            // Compares with the current width so setSize is not called on every frame once the
            // icon is already at full size.
            if (imageView.getWidth() != iconSize) {
                imageView.setSize(iconSize);
            }

            // The middle phase updates only the stored original translation, which the outer
            // phases then read as the base position.
            imageView.setOriginalTranslationX(getEdgeTranslationX(imageView.getEdge(), fraction));
            imageView.setOriginalTranslationY(getEdgeTranslationY(imageView.getEdge(), fraction));
        } else {
            // Example with 56 px icons: if the ease factor is 0.5, scale is 28 and offset is 28,
            // so the icon sits 28 px right of and below its base. The int cast truncates any
            // fractional pixel.
            float percent = getEdgeEaseFactor(fraction);
            int scale = (int) (iconSize * percent);
            imageView.setSize(scale);

            float offset = iconSize - scale;
            imageView.setTranslationX(imageView.getOriginalTranslationX() + offset);
            imageView.setTranslationY(imageView.getOriginalTranslationY() + offset);
            // Alpha follows the raw fraction: it is near 0 at the start, near 1 at the end, and
            // unchanged during the middle phase.
            imageView.setAlpha(fraction);
        }
    }

    public final float getEdgeEaseFactor(float fraction) {
        // Before center point.
        if (fraction <= 0.2f) {
            // The long double literals are the exact double values of 0.2f and 0.8f, so these
            // ranges match the float comparisons.
            float percent = (float) CommonUtils.normalize(0, 0.20000000298023224, fraction);
            return interpolator.getInterpolation(percent);
        }
        // After center point.
        else if (fraction >= 0.8f) {
            float percent = (float) CommonUtils.normalize(0.800000011920929, 1, fraction);
            return interpolator.getInterpolation(percent);
        }

        // Returned for the middle range, which applyAnimationFrame never passes here.
        return -1;
    }

    public final float getEdgeTranslationX(int edge, float fraction) {
        // Before center point.
        if (fraction < 0.2f) {
            // Returned only before 0.2, a range applyAnimationFrame never passes here.
            return -1;
        }

        // The middle 0.2 to 0.8 range is normalized and eased, then used as the edge-to-centre
        // percentage.
        float percent = (float) CommonUtils.normalize(0.20000000298023224, 0.800000011920929, fraction);
        percent = interpolator.getInterpolation(percent);
        return getEdgeX(edge, percent);
    }

    public final float getEdgeTranslationY(int edge, float fraction) {
        if (fraction < 0.2f) {
            return -1;
        }

        float percent = (float) CommonUtils.normalize(0.20000000298023224, 0.800000011920929, fraction);
        percent = interpolator.getInterpolation(percent);
        return getEdgeY(edge, percent);
    }

    public final float getEdgeX(int edge, float percent) {
        // Flag 2 starts from maxX (right), otherwise from minX (left). With maxX 344 and centerX
        // 172, percent 0.5 gives 258.
        return (float) (hasFlag(edge, 2) ?
                CommonUtils.lerp(maxX, centerX, percent) :
                CommonUtils.lerp(minX, centerX, percent));
    }

    public final float getEdgeY(int edge, float percent) {
        // Flag 32 starts from maxY (bottom), otherwise from minY (top).
        return (float) (hasFlag(edge, 32) ?
                CommonUtils.lerp(maxY, centerY, percent) :
                CommonUtils.lerp(minY, centerY, percent));
    }

    public final void onAnimationsComplete() {
    }

    /**
     * Only Exceptions are caught; Errors still propagate.
     */
    public final void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            // Ignore.
        }
    }

    public final int combineFlags(int flags, int newFlag) {
        return flags | newFlag;
    }

    public final boolean hasFlag(int flags, int checkFlag) {
        // True only when every bit of checkFlag is set; for single-bit flags like 2 or 32 this is
        // a plain bit test.
        return (flags & checkFlag) == checkFlag;
    }

    public final ImageTarget<Drawable> getOrCreateTarget(EdgeImageView imageView) {
        // One target per icon means a new Glide load into it replaces the previous request on that
        // target rather than starting a parallel one.
        return CommonUtils.getOrPut(targets, imageView, () -> new AppIconDrawableTarget(this, imageView, imageView));
    }
}
