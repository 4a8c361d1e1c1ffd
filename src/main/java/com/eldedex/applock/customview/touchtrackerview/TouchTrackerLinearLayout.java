package com.eldedex.applock.customview.touchtrackerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.eldedex.applock.AppClass;
import unnamed.ContextUtils;

/**
 * LinearLayout that passes every touch through it to a listener and reports screen on/off changes
 * to the AppClass instance.
 */
public class TouchTrackerLinearLayout extends LinearLayout {
    private TouchTrackerListener touchTrackerListener;
    private boolean visible = true;

    public TouchTrackerLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchTrackerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only a real change is dispatched. The field starts true, so a first "on" report sends
     * nothing, and repeated states are recorded silently.
     */
    private void updateVisibility(boolean isVisible) {
        if (isVisible != visible) {
            Log.i("TouchTrackerLinear", "Visibility changed, isVisible: " + isVisible);
            dispatchVisibility(isVisible);
        }
        visible = isVisible;
    }

    // Tells the app whether the screen holding this layout is on or off.
    private void dispatchVisibility(boolean isVisible) {
        if (getContext() != null) {
            Context activity = ContextUtils.unwrap(getContext());
            // When the unwrapped context is not the AppClass instance, the change is dropped.
            if (activity instanceof AppClass) {
                AppClass app = ((AppClass) activity);
                if (isVisible) {
                    app.onLockContainerShown();
                } else {
                    app.onLockContainerHidden();
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchTrackerListener != null) {
            touchTrackerListener.onTouchTracked(this, ev);
        }
        // The listener only observes. The superclass still decides interception, so tracking never
        // takes touches from children.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Any state other than SCREEN_STATE_ON counts as hidden.
        boolean visible = screenState == SCREEN_STATE_ON;
        updateVisibility(visible);
    }

    public void setOnTouchTrackerListener(TouchTrackerListener touchTrackerListener) {
        this.touchTrackerListener = touchTrackerListener;
    }
}
