// Stand-in for SimpleRatingBar (com.willy.ratingbar), which is not served: a row of stars that the
// user sets by touch, in steps, with the members the app calls.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class BaseRatingBar extends View {

    /** Told when the rating changes; {@code fromUser} when a touch changed it. */
    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private int numStars = 5;
    private float stepSize = 1f;
    private float rating = 0f;
    @Nullable
    private Drawable emptyDrawable;
    @Nullable
    private Drawable filledDrawable;
    @Nullable
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null, 0);
    }

    public BaseRatingBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setEmptyDrawable(Drawable drawable) {
        emptyDrawable = drawable;
        requestLayout();
        invalidate();
    }

    public void setFilledDrawable(Drawable drawable) {
        filledDrawable = drawable;
        requestLayout();
        invalidate();
    }

    public void setNumStars(int numStars) {
        if (numStars <= 0) {
            return;
        }
        this.numStars = numStars;
        setRatingInternal(rating, false);
        requestLayout();
    }

    /** Ratings are rounded up to multiples of the step (0.1 to 1). */
    public void setStepSize(float stepSize) {
        if (stepSize <= 0f || stepSize > 1f) {
            return;
        }
        this.stepSize = stepSize;
        setRatingInternal(rating, false);
    }

    public void setRating(float rating) {
        setRatingInternal(rating, false);
    }

    public float getRating() {
        return rating;
    }

    public void setOnRatingChangeListener(@Nullable OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void setRatingInternal(float value, boolean fromUser) {
        float clamped = Math.max(0f, Math.min(numStars, value));
        float stepped = (float) (Math.ceil(clamped / stepSize) * stepSize);
        stepped = Math.min(numStars, stepped);
        if (stepped == rating) {
            return;
        }
        rating = stepped;
        invalidate();
        if (listener != null) {
            listener.onRatingChange(this, rating, fromUser);
        }
    }

    private int starSize() {
        Drawable d = emptyDrawable != null ? emptyDrawable : filledDrawable;
        int intrinsic = d != null ? d.getIntrinsicWidth() : -1;
        return intrinsic > 0 ? intrinsic : Math.round(32 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = starSize();
        int width = resolveSize(size * numStars + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) numStars;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellWidth();
        int size = (int) Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < numStars; i++) {
            int left = Math.round(getPaddingLeft() + i * cell + (cell - size) / 2f);
            if (emptyDrawable != null) {
                emptyDrawable.setBounds(left, top, left + size, top + size);
                emptyDrawable.draw(canvas);
            }
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0f && filledDrawable != null) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                filledDrawable.setBounds(left, top, left + size, top + size);
                filledDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
                float cell = cellWidth();
                if (cell > 0) {
                    setRatingInternal((event.getX() - getPaddingLeft()) / cell, true);
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
