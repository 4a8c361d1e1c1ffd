/*
 * Turns window attach and detach, window visibility, focus and inflation events on a LinearLayout
 * into fragment-style lifecycle callbacks for any registered LifecycleCallbacks. Registered
 * callbacks live in one list, and every event goes through dispatchLifecycleEvent. The mResumed
 * flag pairs the transitions: start then resume fire only when the view is not resumed, and pause
 * then stop only when it is. Attaching and becoming visible can both report the same change
 * without sending callbacks twice. cleanup sends the teardown events and then drops every
 * callback.
 */
package com.syvano.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import unnamed.CommonUtils;

@Keep
public class BGNBasePreferenceView extends LinearLayout implements LifecycleHost<BGNBasePreferenceView> {
    /**
     * Registered listeners. Each dispatchLifecycleEvent call hands this whole list to
     * CommonUtils.forEachSafe.
     */
    private final List<LifecycleCallbacks<BGNBasePreferenceView>> lifecycleCallbacks = new ArrayList<>();

    /**
     * True between a dispatchResume and the next dispatchPause, so repeated attach or visibility
     * reports do not repeat callbacks.
     */
    private boolean mResumed = false;
    private boolean mRecycled = false;
    private boolean mActive = false;
    /**
     * Changed only by window attach and detach. It starts false, so isAlive and isAttached report
     * true even before the first attach.
     */
    private boolean mDetached = false;

    public BGNBasePreferenceView(Context context) {
        super(context);
        dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onCreate(this, null));
    }

    public BGNBasePreferenceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onCreate(this, null));
    }

    public BGNBasePreferenceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onCreate(this, null));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BGNBasePreferenceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onCreate(this, null));
    }

    public void addActivityBlocker(ActivityBlocker activityBlocker) {
        // Intentionally do nothing.
    }

    @Override
    public void addLifecycleCallbacks(LifecycleCallbacks<BGNBasePreferenceView> lifecycleCallbacks) {
        // A null argument is ignored. Removing before adding keeps a callback in the list only
        // once and moves a re-registered one to the end.
        if (lifecycleCallbacks != null) {
            this.lifecycleCallbacks.remove(lifecycleCallbacks);
            this.lifecycleCallbacks.add(lifecycleCallbacks);
        }
    }

    @Override
    public Context asContext() {
        return getContext();
    }

    /**
     * The order is fixed: view destroyed, then destroyed, then detached. The list is cleared last,
     * so later events reach no one until callbacks are added again. mResumed and mDetached are
     * left as they are.
     */
    public void cleanup() {
        mActive = false;
        mRecycled = false;
        dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onDestroyView(this));
        dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onDestroy(this));
        dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onDetach(this));
        lifecycleCallbacks.clear();
    }

    public void dispatchLifecycleEvent(CommonUtils.Callback<LifecycleCallbacks<BGNBasePreferenceView>> actor) {
        CommonUtils.forEachSafe(lifecycleCallbacks, actor);
    }

    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }

    @Override
    public void finalize() throws Throwable {
        // Runs the same teardown when the garbage collector finalizes this view.
        cleanup();
        super.finalize();
    }

    public String getScreenName() {
        return "";
    }

    public boolean isActive() {
        return this.mActive;
    }

    @Override
    public boolean isAlive() {
        // isAlive and isAttached both read mDetached, so they always agree.
        return !mDetached;
    }

    @Override
    public boolean isAttached() {
        return !mDetached;
    }

    public boolean isResumed() {
        return this.mResumed;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flags are cleared before dispatchResume so that callbacks reacting to onStart or
        // onResume already see isAlive true.
        this.mDetached = false;
        this.setRecycled(false);
        dispatchResume();
    }

    public void onBindViewHolder() {
        // mActive is set only here and cleared only in cleanup.
        this.mActive = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mDetached is set before pausing so that onPause and onStop callbacks already see isAlive
        // false.
        mDetached = true;
        dispatchPause();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Sends onViewCreated with no saved state once inflation has finished.
        dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onViewCreated(this, null));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onWindowFocusChanged(this, hasWindowFocus));
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // For example, VISIBLE sends start then resume if the view was not resumed; INVISIBLE or
        // GONE sends pause then stop if it was.
        if (visibility == View.VISIBLE) {
            dispatchResume();
        } else {
            dispatchPause();
        }
    }

    public void removeActivityBlocker(ActivityBlocker activityBlocker) {
        // Intentionally do nothing.
    }

    @Override
    public void removeLifecycleCallbacks(LifecycleCallbacks<BGNBasePreferenceView> lifecycleCallbacks) {
        this.lifecycleCallbacks.remove(lifecycleCallbacks);
    }

    public void setRecycled(boolean flag) {
        this.mRecycled = flag;
    }

    private void dispatchPause() {
        if (this.mResumed) {
            // The flag flips before dispatch, so a pause triggered from inside a callback finds
            // the view already paused and does nothing.
            this.mResumed = false;
            dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onPause(this));
            dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onStop(this));
        }
    }

    private void dispatchResume() {
        if (!this.mResumed) {
            this.mResumed = true;
            // Start comes before resume here, and pause before stop in dispatchPause, mirroring
            // fragment order.
            dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onStart(this));
            dispatchLifecycleEvent(lifecycleCallback -> lifecycleCallback.onResume(this));
        }
    }
}
