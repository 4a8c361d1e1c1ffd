/*
 * Draws a row of PIN progress dots and animates them as digits are added or removed. The slot
 * count is the length of the stored PIN, or 4 in the layout editor, where 2 start filled. Each
 * slot holds two PinDot objects: position 0 keeps full progress and has no animator, while
 * position 1 grows from 0 to 1 over 75 ms. addDot and removeDot move filledCount and start or
 * reverse the animator of that slot's position 1 dot. Each frame returns through
 * onAnimationUpdate, which finds the dot in animatorDots, sets its progress and redraws.
 */
package com.eldedex.applock.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppSettings;
import unnamed.ThemeColors;

public class PinDotView extends View implements ValueAnimator.AnimatorUpdateListener {
    private final int dotSize;
    private final int fillColor;
    private final int strokeColor;
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final int strokeWidth;
    private final int dotMargin;
    private final int dotCount;
    /**
     * Indexed [slot][position]; position 0 is the static dot, position 1 the animated one.
     */
    private final PinDot[][] dots;
    /**
     * Maps each animator back to its dot for onAnimationUpdate. Static dots have a null animator,
     * so they all go in under the null key, each replacing the last; no animator ever looks that
     * entry up.
     */
    private final Map<Animator, PinDot> animatorDots;
    /**
     * Number of slots shown as filled, kept between 0 and dotCount by addDot, removeDot and
     * resetDots.
     */
    private int filledCount;

    public PinDotView(Context context) {
        this(context, context.getResources().getDimensionPixelSize(R.dimen.pin_dot_size_default),
                context.getResources().getDimensionPixelSize(R.dimen.pin_dot_margin_default),
                context.getResources().getDimensionPixelSize(R.dimen.pin_dot_stroke_size_default));

    }

    /**
     * Takes pixel sizes directly. initDots must run after the sizes are assigned because each
     * PinDot reads dotSize, strokeWidth and dotMargin when it is built.
     */
    public PinDotView(Context context, int dotSize, int dotMargin, int strokeWidth) {
        super(context);
        animatorDots = new HashMap<>();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dotSize = dotSize;
        fillColor = ThemeColors.getFillColor(this);
        strokeColor = ThemeColors.getStrokeColor(this);
        this.dotMargin = dotMargin;
        this.strokeWidth = strokeWidth;
        // One slot per character of the stored PIN; an empty PIN gives no dots.
        dotCount = isInEditMode() ? 4 : AppSettings.getPin().length();
        filledCount = isInEditMode() ? 2 : 0;
        dots = new PinDot[dotCount][2];
        initDots();
    }

    public PinDotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animatorDots = new HashMap<>();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotCount = isInEditMode() ? 4 : AppSettings.getPin().length();
        filledCount = isInEditMode() ? 2 : 0;
        dots = new PinDot[dotCount][2];
        fillColor = ThemeColors.getFillColor(this);
        strokeColor = ThemeColors.getStrokeColor(this);
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.PinDotView);
        dotSize = attributesArray.getDimensionPixelSize(R.styleable.PinDotView_dotSize, context.getResources().getDimensionPixelSize(R.dimen.pin_dot_size_default));
        dotMargin = attributesArray.getDimensionPixelSize(R.styleable.PinDotView_dotMargin, context.getResources().getDimensionPixelSize(R.dimen.pin_dot_margin_default));
        strokeWidth = attributesArray.getDimensionPixelSize(R.styleable.PinDotView_strokeWidth, context.getResources().getDimensionPixelSize(R.dimen.pin_dot_stroke_size_default));
        attributesArray.recycle();
        // Must stay after the three attribute reads, since each PinDot takes its radius and
        // spacing from those sizes.
        initDots();
    }

    public PinDotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        animatorDots = new HashMap<>();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotCount = isInEditMode() ? 4 : AppSettings.getPin().length();
        filledCount = isInEditMode() ? 2 : 0;
        dots = new PinDot[dotCount][2];
        fillColor = ThemeColors.getFillColor(this);
        strokeColor = ThemeColors.getStrokeColor(this);
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.PinDotView);
        dotSize = attributesArray.getDimensionPixelSize(R.styleable.PinDotView_dotSize, context.getResources().getDimensionPixelSize(R.dimen.pin_dot_size_default));
        dotMargin = attributesArray.getDimensionPixelSize(R.styleable.PinDotView_dotMargin, context.getResources().getDimensionPixelSize(R.dimen.pin_dot_margin_default));
        strokeWidth = attributesArray.getDimensionPixelSize(R.styleable.PinDotView_strokeWidth, context.getResources().getDimensionPixelSize(R.dimen.pin_dot_stroke_size_default));
        attributesArray.recycle();
        // Same ordering rule as in the three-argument constructor.
        initDots();
    }

    /**
     * Does nothing once every slot is filled. Example: with 4 slots and 2 filled, filledCount
     * becomes 3 and the animated dot of slot index 2 starts growing.
     */
    public void addDot() {
        if (filledCount != dotCount) {
            int i = Math.min(dotCount, filledCount + 1);
            filledCount = i;
            if (i <= dots.length) PinDot.startAnimation(dots[filledCount - 1][1]);
        }
    }

    /**
     * Reverses the last filled slot before decrementing. With 3 filled, slot index 2 shrinks and 2
     * remain filled; at 0 nothing happens.
     */
    public void removeDot() {
        if (filledCount == 0) return;
        if (filledCount > 0) {
            PinDot.reverseAnimation(dots[filledCount - 1][1]);
        }
        filledCount = Math.max(0, filledCount - 1);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Positions depend only on the view size, so they are recomputed only when the bounds
        // change. The width and height are passed, not the edges.
        if (changed) {
            forEachDot(new DotVisitor() {
                @Override
                public void visit(PinDot dot, int index, int position) {
                    PinDot.layoutDot(dot, right - left, bottom - top, index, dotCount);
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws both dots of every slot. A dot's radius follows its progress, so an animated dot
        // at progress 0 is drawn with radius 0.
        forEachDot(new DotVisitor() {
            @Override
            public void visit(PinDot dot, int index, int position) {
                PinDot.drawDot(dot, canvas);
            }
        });
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Only animators registered in initDots are found; any other animator is ignored.
        PinDot dot = animatorDots.get(valueAnimator);
        if (dot == null) return;
        // Values run from 0 to 1, and back when reversed; a null value counts as 0.
        float progress = valueAnimator.getAnimatedValue() != null ? (Float) valueAnimator.getAnimatedValue() : 0;
        // Passing true keeps the running animator from being cancelled by its own update.
        dot.setProgress(progress, true);
        invalidate();
    }

    /**
     * Also sets filledCount to 0, so the next addDot starts at the first slot.
     */
    public void resetDots() {
        filledCount = 0;
        forEachDot(new DotVisitor() {
            @Override
            public void visit(PinDot dot, int index, int position) {
                // Hide every animated dot immediately.
                if (position != 1) return;
                // Passing false also cancels any running grow or shrink, so a late frame cannot
                // refill a cleared dot.
                dot.setProgress(0, false);
            }
        });
        invalidate();
    }

    private void forEachDot(DotVisitor visitor) {
        for (int i = 0; i < dotCount; i++) {
            // The individual dots are stored within an array of arrays containing the dots. The second
            // dimension is a 1x2 array where one instance contains the stroke dot, the other the filled
            // dot.
            for (int j = 0; j < 2; j++) {
                visitor.visit(dots[i][j], i, j);
            }
        }
    }

    /**
     * setAlpha after setColor makes both paints fully opaque whatever alpha the theme colours
     * carry.
     */
    private void initPaints() {
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(255);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setAlpha(255);
    }

    /**
     * Position 0 is built with filled true and position 1 with filled false, so only position 1
     * gets an animator.
     */
    private void initDots() {
        initPaints();
        for (int i = 0; i < dotCount; i++) {
            for (int j = 0; j < 2; j++) {
                PinDot dot = new PinDot(j == 0);
                dots[i][j] = dot;
                animatorDots.put(PinDot.animatorOf(dot), dot);
            }
        }
    }

    private interface DotVisitor {
        void visit(PinDot pinDot, int index, int position);
    }

    /**
     * One circle in a slot. Its drawn radius is baseRadius times progress, halved. Progress stays
     * at 1 for the static dot and is moved between 0 and 1 by the animator for the other.
     */
    private class PinDot {
        private final ValueAnimator animator;
        private float spacing;
        private float targetX;
        private float targetY;
        private float currentX;
        private float currentY;
        private float progress;
        private float baseRadius;
        private final boolean filled;
        private boolean reversing;

        private PinDot(boolean filled) {
            this.filled = filled;
            this.progress = (filled) ? 1 : 0;
            // Example with dotSize 12 and strokeWidth 2: the static dot has base 12 and radius 6.
            // The animated dot has base 14, radius 7 at full progress and 3.5 halfway.
            this.baseRadius = ((filled) ? dotSize : dotSize + strokeWidth);
            this.spacing = dotMargin;
            if (!filled) {
                this.animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(75);
                animator.addUpdateListener(PinDotView.this);
                animator.setInterpolator(new DecelerateInterpolator());
            } else {
                this.animator = null;
            }
        }

        private static void startAnimation(PinDot pinDot) {
            pinDot.animateIn();
        }

        private static void reverseAnimation(PinDot pinDot) {
            pinDot.animateOut();
        }

        private static ValueAnimator animatorOf(PinDot pinDot) {
            return pinDot.animator;
        }

        private static void drawDot(PinDot pinDot, Canvas canvas) {
            pinDot.drawOn(canvas);
        }

        private static void layoutDot(PinDot pinDot, int right, int bottom, int index1, int index2) {
            pinDot.computeLayout(right, bottom, index1, index2);
        }

        private void drawOn(Canvas canvas) {
            // The dot built with filled true is drawn with the stroke paint as an outline; the
            // animated dot uses the fill paint.
            canvas.drawCircle(currentX, currentY, getRadius() / 2, filled ? strokePaint : fillPaint);
        }

        private void snapToTarget() {
            currentX = targetX;
            currentY = targetY;
        }

        /**
         * index1 is the slot index and index2 the slot count. The row spans index2 dots plus
         * index2 − 1 gaps; if that exceeds the width minus a margin on each side, the row is
         * clamped and the gap shrunk. With width 300, dotSize 20, margin 10 and 4 slots the row is
         * 110 and centres fall at 105, 135, 165, 195; with width 100 the row clamps to 80, the gap
         * to 0, centres 20, 40, 60, 80.
         */
        private void computeLayout(int width, int height, int index1, int index2) {
            this.spacing = dotMargin;
            float dotAreaDimension = dotSize * index2 + spacing * (index2 - 1);
            if (dotAreaDimension > width - dotMargin * 2) {
                dotAreaDimension = width - dotMargin * 2;
                // Math.max avoids dividing by zero when there is a single slot.
                this.spacing = (dotAreaDimension - dotSize * index2) / Math.max(1, index2 - 1);
            }
            // The first centre sits half a dot in from the row's left edge, and the row itself is
            // centred in the view.
            targetX = (width - dotAreaDimension + dotSize) / 2 + (spacing + dotSize) * index1;
            targetY = height / 2f;
            snapToTarget();
        }

        /**
         * A caller outside the animator passes false, which cancels the animator so its next frame
         * cannot overwrite the value.
         */
        public void setProgress(float progress, boolean fromAnimator) {
            this.progress = progress;
            if (!fromAnimator) {
                if (animator != null) {
                    animator.cancel();
                }
            }
        }

        private float getRadius() {
            return baseRadius * progress;
        }

        private void animateIn() {
            // A press while the grow animation is still running does not restart it. A press
            // while the shrink animation is running turns it back into a grow.
            if (animator != null && animator.isRunning() && reversing) {
                reversing = false;
                animator.reverse();
            } else if (animator != null && !animator.isRunning()) {
                reversing = false;
                animator.start();
            }
        }

        /**
         * reverse runs the animator from its current point back to 0, or from 1 when it was idle.
         * Setting reversing lets a following animateIn turn it back into a grow.
         */
        private void animateOut() {
            if (animator != null) {
                reversing = true;
                animator.reverse();
            }
        }
    }
}
