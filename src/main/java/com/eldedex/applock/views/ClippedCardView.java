/*
 * A card view that clips its own drawing to a rounded rectangle matching the card's corner radius.
 * Each constructor turns drawing on and, when the debug flag is set, turns off corner-overlap
 * prevention.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import unnamed.DebugFlags;

public class ClippedCardView extends MarginAwareCardView {
    public final Path clipPath = new Path();
    public final Rect clipBounds = new Rect();
    public final RectF clipRectF = new RectF();

    public ClippedCardView(Context context) {
        super(context);
        // Lets onDraw run for this container, so the rounded clip below is actually applied.
        setWillNotDraw(false);
        if(DebugFlags.disableCornerOverlap) {
            setPreventCornerOverlap(false);
        }
    }

    public ClippedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        if(DebugFlags.disableCornerOverlap) {
            setPreventCornerOverlap(false);
        }
    }

    public ClippedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        if(DebugFlags.disableCornerOverlap) {
            setPreventCornerOverlap(false);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The path is reused across frames, so it is reset first; otherwise each draw would keep
        // adding another rounded rectangle.
        clipPath.reset();
        // The clip follows the canvas's current clip bounds, so a partial redraw clips a smaller
        // rectangle with the same corner radius.
        canvas.getClipBounds(clipBounds);
        clipRectF.set(clipBounds);
        clipPath.addRoundRect(clipRectF, getRadius(), getRadius(), Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
