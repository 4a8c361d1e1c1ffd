package com.eldedex.applock.customview.touchtrackerview;

import android.view.MotionEvent;

/**
 * Sees every touch event a {@link TouchTrackerLinearLayout} intercepts; it only observes.
 */
public interface TouchTrackerListener {
    void onTouchTracked(TouchTrackerLinearLayout layout, MotionEvent event);
}
