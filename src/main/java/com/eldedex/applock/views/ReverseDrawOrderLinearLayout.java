/*
 * A LinearLayout that lays its children out in the usual order but draws them in reverse, so
 * earlier children paint over later ones where they overlap. Each constructor enables custom
 * drawing order, because without it getChildDrawingOrder is never consulted.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ReverseDrawOrderLinearLayout extends LinearLayout {
    public ReverseDrawOrderLinearLayout(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Maps drawing step i to child childCount - i - 1. With three children, steps 0, 1 and 2 draw
     * children 2, 1 and 0, so child 0 is drawn last and ends up on top.
     */
    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        return childCount - i - 1;
    }

    public ReverseDrawOrderLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public ReverseDrawOrderLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReverseDrawOrderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setChildrenDrawingOrderEnabled(true);
    }
}
