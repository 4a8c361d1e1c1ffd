/*
 * A LinearLayout container that stays clickable and focusable, draws its own content, tells the
 * app when the screen turns on or off, hands intercepted touch events to a listener, and forwards
 * the tracker callbacks to its own TouchTracker. Visibility notices go to the view's context after
 * ContextUtils.unwrap, not to the application context, and are sent only when that result is
 * AppClass. The constructors chain into the three-argument one, which forces the clickable and
 * focusable flags through super because the class's own setters ignore calls. Attach binds this
 * view with TouchTrackerBinder; detach clears the listener.
 */
package com.eldedex.applock.customview.lockcontainerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.eldedex.applock.AppClass;

import unnamed.ContextUtils;
import unnamed.OnTouchTrackerListener;
import unnamed.TouchPoint;
import unnamed.TouchTracker;
import unnamed.TouchTrackerBinder;
import unnamed.LockContainerView;

public class LockContainerLinearLayout extends LinearLayout implements LockContainerView {

    /**
     * Every tracker callback below delegates to this helper without any change.
     */
    public final TouchTracker touchHelper = new TouchTracker(this);
    /**
     * Starts true, so the first notice sent is a hidden one when the screen turns off.
     */
    public boolean visible = true;

    public LockContainerLinearLayout(Context context) {
        // Both shorter constructors end in the three-argument one with null attrs and style 0.
        this(context, null);
    }

    public LockContainerLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockContainerLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default; clearing that flag lets this layout draw itself.
        this.setWillNotDraw(false);
        super.setClickable(true);
        super.setFocusable(true);
    }

    @Override
    public void setClickable(boolean clickable) {
        // Ignored so that callers cannot change the clickable state
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Ignored so that callers cannot change the focusable state
    }

    private void updateVisibility(boolean visible) {
        // A repeated state is stored without a second notice.
        if (visible != this.visible) {
            Log.i("TouchTrackerLinear", "Visibility changed, isVisible: " + visible);
            notifyAppVisibility(visible);
        }
        this.visible = visible;
    }

    private void notifyAppVisibility(boolean visible) {
        if (this.getContext() != null) {
            // Whether the unwrapped context is AppClass decides if any notice is sent; otherwise
            // the change is only stored.
            Context context = ContextUtils.unwrap(this.getContext());
            if (context instanceof AppClass) {
                AppClass theApp = (AppClass) context;
                if (visible) {
                    theApp.onLockContainerShown();
                } else {
                    theApp.onLockContainerHidden();
                }
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen off and every other non-ON state are reported as hidden.
        updateVisibility(screenState == SCREEN_STATE_ON);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener sees each event first, but super still decides the return value.
        if (touchTrackerListener != null) {
            touchTrackerListener.onTouchTracked(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinds on every attach, after super has attached the view.
        bindTouchTracker(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No events are forwarded while detached until a listener is set again.
        touchTrackerListener = null;
    }

    public void bindTouchTracker(View view) {
        TouchTrackerBinder.bind(this, view);
    }

    @Override
    public View getContentView() {
        return this;
    }

    /**
     * Each tracker callback maps to the helper method of the same stage or touch action.
     */
    @Override
    public void onReady() {
        touchHelper.onReady();
    }

    @Override
    public void onTrackerStart() {
        touchHelper.onStart();
    }

    @Override
    public void onTrackerResume() {
        touchHelper.onResume();
    }

    @Override
    public void onTrackerPause() {
        touchHelper.onPause();
    }

    @Override
    public void onTrackerStop() {
        touchHelper.onStop();
    }

    @Override
    public void onTrackerTouchDown(int pointerId, TouchPoint touchPoint) {
        touchHelper.onTouchDown(pointerId, touchPoint);
    }

    @Override
    public void onTrackerTouchUp(int pointerId, TouchPoint touchPoint) {
        touchHelper.onTouchUp(pointerId, touchPoint);
    }

    /**
     * Null until set and after each detach; checked before each call.
     */
    public OnTouchTrackerListener touchTrackerListener;

    @Override
    public void setOnTouchTrackerListener(OnTouchTrackerListener onTouchTrackerListener) {
        touchTrackerListener = onTouchTrackerListener;
    }
}
