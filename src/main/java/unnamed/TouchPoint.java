package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

/**
 * Where and when one pointer touched a view, in the view's own coordinates.
 */
public final class TouchPoint {
    public final float x;
    public final float y;
    /** SystemClock.uptimeMillis() time of the event. */
    public final long time;

    public TouchPoint(float x, float y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    /** The point of the pointer at {@code pointerIndex} in {@code event}. */
    @NonNull
    public static TouchPoint of(@NonNull MotionEvent event, int pointerIndex) {
        return new TouchPoint(event.getX(pointerIndex), event.getY(pointerIndex), event.getEventTime());
    }

    @NonNull
    public static TouchPoint now(float x, float y) {
        return new TouchPoint(x, y, SystemClock.uptimeMillis());
    }

    @NonNull
    @Override
    public String toString() {
        return "TouchPoint(" + x + ", " + y + " @" + time + ")";
    }
}
