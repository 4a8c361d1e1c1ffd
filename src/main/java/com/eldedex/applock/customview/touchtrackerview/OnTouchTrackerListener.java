package com.eldedex.applock.customview.touchtrackerview;

import android.view.MotionEvent;

import unnamed.LockContainerView;

/** Hears every touch a TouchTrackerLinearLayout gets, before its children. */
public interface OnTouchTrackerListener extends unnamed.OnTouchTrackerListener {
    void onTouchTracked(TouchTrackerLinearLayout view, MotionEvent event);

    @Override
    default void onTouchTracked(LockContainerView container, MotionEvent event) {
        if (container instanceof TouchTrackerLinearLayout) {
            onTouchTracked((TouchTrackerLinearLayout) container, event);
        }
    }
}
