package unnamed;

import android.view.MotionEvent;

/**
 * Sees every touch event a lock container intercepts, before its children get it. It only
 * observes: the container still hands the event on as usual.
 */
public interface OnTouchTrackerListener {
    void onTouchTracked(LockContainerView container, MotionEvent event);
}
