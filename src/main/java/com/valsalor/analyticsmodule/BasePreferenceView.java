package com.valsalor.analyticsmodule;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * A lifecycle aware {@link LinearLayout} class which dispatches its lifecycle events to the registered callbacks.
 */
@Keep
public class BasePreferenceView extends LinearLayout implements LifecycleOwner<BasePreferenceView> {
    /**
     * Holds each callback once, kept in registration order, which is the dispatch order.
     */
    private final List<ActivityLifecycleCallbacks<BasePreferenceView>> lifecycleCallbacks = new ArrayList<>();
    private boolean isResumed = false;
    private boolean isRecycled = false;
    private boolean isActive = false;

    /**
     * Constructor.
     *
     * @param context The context to create this view.
     */
    public BasePreferenceView(Context context) {
        super(context);
        dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onViewCreated(this, null));
    }

    /**
     * Constructor.
     *
     * @param context The context to create this view.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public BasePreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onViewCreated(this, null));
    }

    /**
     * Constructor.
     *
     * @param context The context to create this view.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies
     * default values for the view. Can be 0 to not look for defaults.
     */
    public BasePreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onViewCreated(this, null));
    }

    /**
     * Constructor.
     *
     * @param context The context to create this view.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies
     * default values for the view. Can be 0 to not look for defaults.
     * @param defStyleRes A resource identifier of a style resource that supplies default values for the view, used
     * only if {@code defStyleAttr} is 0 or can not be found in the theme. Can be 0 to not look for defaults.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasePreferenceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onViewCreated(this, null));
    }

    /**
     * Dispatches the pause event to the listeners when user interaction ends.
     */
    private void dispatchPause() {
        // The isResumed guard makes pause idempotent. Detach and visibility changes both call it,
        // but onPause and onStop fire once per resume.
        if (isResumed) {
            isResumed = false;
            dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onPause(this));
            dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onStop(this));
        }
    }

    /**
     * Dispatches the resume event to the listeners when user interaction starts.
     */
    private void dispatchResume() {
        // Fires onStart then onResume once per transition, whether triggered by attaching or by
        // becoming visible.
        if (!isResumed) {
            isResumed = true;
            dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onStart(this));
            dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onResume(this));
        }
    }

    /**
     * Adds the {@code callback} to the callbacks list if not null.
     */
    @Override
    public void addLifecycleCallbacks(ActivityLifecycleCallbacks<BasePreferenceView> callbacks) {
        if (callbacks != null) {
            // Removing first prevents duplicates; re-adding a callback moves it to the end of the
            // dispatch order.
            lifecycleCallbacks.remove(callbacks);
            lifecycleCallbacks.add(callbacks);
        }
    }

    /**
     * Returns the context.
     */
    @Override
    public Context asContext() {
        return this.getContext();
    }

    /**
     * Marks this view as inactive and not recycled, dispatches {@code destroy}, {@code detach} and {@code release}
     * events to the listeners and removes all lifecycle callbacks.
     */
    public void cleanup() {
        // Events go out as destroy, detach, release. The list is cleared afterwards, so a second
        // cleanup, such as from finalize, dispatches nothing.
        isActive = false;
        isRecycled = false;
        dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onDestroy(this));
        dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onDetach(this));
        dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onRelease(this));
        lifecycleCallbacks.clear();
    }

    /**
     * Dispatches a {@code event} through the list of lifecycle callbacks.
     */
    public void dispatchLifecycleEvent(AnalyticsUtils.Consumer<ActivityLifecycleCallbacks<BasePreferenceView>> event) {
        AnalyticsUtils.forEach(lifecycleCallbacks, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finalize() throws Throwable {
        // finalize runs on the finalizer thread, so callbacks receiving these events may run off
        // the main thread.
        cleanup();
        super.finalize();
    }

    /**
     * Gets the screen name of this view.
     */
    public String getScreenName() {
        // The default is an empty name.
        return "";
    }

    /**
     * <p>Does nothing.</p>
     */
    public void addActivityBlocker(ActivityBlocker activityBlocker) {

    }

    /**
     * <p>Does nothing.</p>
     */
    public void removeActivityBlocker(ActivityBlocker activityBlocker) {

    }

    /**
     * Returns whether this view is interactable.
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Returns whether this view is in resumed state.
     */
    public boolean isResumed() {
        return isResumed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching to a window always clears the recycled flag.
        setRecycled(false);
        dispatchResume();
    }

    /**
     * Marks this view as active.
     */
    public void onBindViewHolder() {
        // isActive is only set true here and only cleared by cleanup.
        isActive = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dispatchPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onViewInflated(this, null));
    }

    /**
     * Dispatches the {@code onWindowFocusChanged} event to the listeners.
     *
     * @param hasWindowFocus True if the window containing this view now has focus, false otherwise.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        dispatchLifecycleEvent(activityLifecycleCallbacks -> activityLifecycleCallbacks.onWindowFocusChanged(this,
                hasWindowFocus));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // VISIBLE resumes; INVISIBLE and GONE both pause.
        if (visibility == VISIBLE) {
            dispatchResume();
        } else {
            dispatchPause();
        }
    }

    /**
     * Removes the {@code callback} from the lifecycle callbacks of this class.
     */
    @Override
    public void removeLifecycleCallbacks(ActivityLifecycleCallbacks<BasePreferenceView> callbacks) {
        // Removing null or an unregistered callback does nothing, since the list never holds null.
        lifecycleCallbacks.remove(callbacks);
    }

    /**
     * Sets the view as recycled.
     *
     * @param recycled Whether the view is recycled.
     */
    public void setRecycled(boolean recycled) {
        isRecycled = recycled;
    }
}
