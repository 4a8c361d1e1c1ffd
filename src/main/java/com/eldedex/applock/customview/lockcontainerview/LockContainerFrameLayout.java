/*
 * A FrameLayout container that stays clickable and focusable, tells the application object when
 * the screen turns on or off, and hands every intercepted touch event to a listener. Unlike the
 * other containers it has no TouchTracker, so the tracker lifecycle and touch callbacks are
 * accepted and do nothing. Each attach calls TouchTrackerBinder.bind with this view, and each
 * detach clears the listener.
 */
package com.eldedex.applock.customview.lockcontainerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.AppClass;

import unnamed.OnTouchTrackerListener;
import unnamed.TouchPoint;
import unnamed.TouchTrackerBinder;
import unnamed.LockContainerView;

public class LockContainerFrameLayout extends FrameLayout implements LockContainerView {

    /**
     * Starts true, so only a screen-off event, not an initial screen-on, triggers the first
     * notice.
     */
    public boolean visible = true;

    public LockContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Chains with defStyleAttr 0, so the clickable and focusable setup lives in one
        // constructor.
        this(context, attrs, 0);
    }

    public LockContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The setters below ignore their argument, so these calls go to super directly.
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
        // A repeated state is stored without notifying, so the app hears each change once.
        if (visible != this.visible) {
            Log.i("TouchTrackerFrame", "Visibility changed, isVisible: " + visible);
            notifyAppVisibility(visible);
        }
        this.visible = visible;
    }

    private void notifyAppVisibility(boolean visible) {
        Context context = this.getContext();
        // Skips the notice when there is no context or the application context is not AppClass.
        if (context != null) {
            Context application = context.getApplicationContext();
            if (application instanceof AppClass) {
                AppClass theApp = (AppClass) application;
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
        // Any state other than SCREEN_STATE_ON counts as hidden.
        updateVisibility(screenState == SCREEN_STATE_ON);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener only observes the event; whether to intercept is still decided by super.
        if (touchTrackerListener != null) {
            touchTrackerListener.onTouchTracked(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding is redone on every attach, after super has finished attaching.
        bindTouchTracker(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing here means events are not forwarded while the view is off the window.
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
     * Tracker callbacks are accepted and dropped, because this container keeps no tracker.
     */
    @Override
    public void onReady() {}

    @Override
    public void onTrackerStart() {}

    @Override
    public void onTrackerResume() {}

    @Override
    public void onTrackerPause() {}

    @Override
    public void onTrackerStop() {}

    @Override
    public void onTrackerTouchDown(int pointerId, TouchPoint touchPoint) {}

    @Override
    public void onTrackerTouchUp(int pointerId, TouchPoint touchPoint) {}

    /**
     * Null until set and after each detach; each use checks it first.
     */
    public OnTouchTrackerListener touchTrackerListener;

    @Override
    public void setOnTouchTrackerListener(OnTouchTrackerListener onTouchTrackerListener) {
        touchTrackerListener = onTouchTrackerListener;
    }
}
