package touch;

import android.view.MotionEvent;

import unnamed.LockContainerView;

/** Hears every touch a lock layout gets. */
public interface OnTouchTrackerListener extends unnamed.OnTouchTrackerListener {
    void onAnyTouch(TouchTrackable view, MotionEvent event);

    @Override
    default void onTouchTracked(LockContainerView view, MotionEvent event) {
        onAnyTouch(view, event);
    }
}
