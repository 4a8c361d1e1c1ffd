/*
 * A smooth scroller that aligns the target item's start with the list's start and spends at least
 * 100 ms on any scroll.
 */
package com.eldedex.applock.adapters.premium;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SnapToStartScroller extends LinearSmoothScroller {
    public SnapToStartScroller(Context context) {
        super(context);
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        // Short scrolls are stretched: a distance the base class would cover in 30 ms takes 100
        // ms.
        return Math.max(100, super.calculateTimeForScrolling(dx));
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
