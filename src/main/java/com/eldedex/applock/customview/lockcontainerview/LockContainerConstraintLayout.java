/*
 * A ConstraintLayout container that stays clickable and focusable, tells the application object
 * when the screen turns on or off, hands every intercepted touch event to a listener, and forwards
 * the tracker lifecycle and touch callbacks to its own TouchTracker. The class's own setters
 * ignore calls, so the constructors set clickable and focusable through super. Each attach to a
 * window calls TouchTrackerBinder.bind with this view. Each detach clears the listener, so no
 * events are forwarded until a new listener is set.
 */
package com.eldedex.applock.customview.lockcontainerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.eldedex.applock.AppClass;

import unnamed.OnTouchTrackerListener;
import unnamed.TouchPoint;
import unnamed.TouchTracker;
import unnamed.TouchTrackerBinder;
import unnamed.LockContainerView;

public class LockContainerConstraintLayout extends ConstraintLayout implements LockContainerView {

    /**
     * Built around this view; the seven tracker callbacks below all delegate to it one to one.
     */
    public final TouchTracker touchHelper = new TouchTracker(this);
    /**
     * Last screen state seen; it starts true, so a screen-on event right after creation sends no
     * notice, while the first screen-off does.
     */
    public boolean visible = true;

    public LockContainerConstraintLayout(@NonNull Context context) {
        super(context);
        // super is called directly because this class's overrides discard the value.
        super.setClickable(true);
        super.setFocusable(true);
    }

    public LockContainerConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        super.setFocusable(true);
    }

    public LockContainerConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setClickable(true);
        super.setFocusable(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LockContainerConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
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

    /**
     * Notifies only when the new state differs from the stored one, so two screen-on events in a
     * row give one shown call; the field is written either way.
     */
    public final void updateVisibility(boolean visible) {
        if (visible != this.visible) {
            Log.i("TouchTrackerConstraint", "Visibility changed, isVisible: " + visible);
            notifyAppVisibility(visible);
        }
        this.visible = visible;
    }

    /**
     * Nothing happens when there is no context or the application context is not AppClass.
     */
    public final void notifyAppVisibility(boolean visible) {
        Context context = this.getContext();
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
        // Every state other than SCREEN_STATE_ON is treated as hidden.
        updateVisibility(screenState == SCREEN_STATE_ON);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener sees each event first, but the return value still comes from super, so the
        // listener cannot make this layout intercept the gesture.
        if (touchTrackerListener != null) {
            touchTrackerListener.onTouchTracked(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after super on every attach, so a view that is detached and then attached again is
        // bound again.
        bindTouchTracker(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops forwarding while detached and drops the reference to the listener.
        touchTrackerListener = null;
    }

    /**
     * Accepts any view; onAttachedToWindow passes this container itself.
     */
    public void bindTouchTracker(View view) {
        TouchTrackerBinder.bind(this, view);
    }

    @Override
    public View getContentView() {
        return this;
    }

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
     * Null until set and again after each detach, which is why every use checks it first.
     */
    public OnTouchTrackerListener touchTrackerListener;

    @Override
    public void setOnTouchTrackerListener(OnTouchTrackerListener onTouchTrackerListener) {
        touchTrackerListener = onTouchTrackerListener;
    }
}
