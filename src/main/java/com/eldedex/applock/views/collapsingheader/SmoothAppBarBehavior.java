/*
 * Lets an AppBarLayout share gestures with a ScrollAwareRecyclerView. While the list reports a
 * non-zero scroll value, touch and intercept events other than cancel go to the list, wrapped
 * between setFromAppBarParent(true) and setFromAppBarParent(false); otherwise the base behavior
 * drags the bar. During a bar drag, ACTION_DOWN records the pointer and each MOVE feeds the
 * velocity tracker. ACTION_UP stops the bar's own scroller and starts a list fling at the measured
 * speed. velocityTracker, activePointerId and overScroller are shared by both event paths and
 * stopFling.
 */
package com.eldedex.applock.views.collapsingheader;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.eldedex.applock.views.ScrollAwareRecyclerView;

import java.lang.reflect.Field;

public class SmoothAppBarBehavior extends AppBarLayout.Behavior{

    /**
     * List that receives the forwarded gestures and the handed-over fling; fixed at construction.
     */
    public final ScrollAwareRecyclerView recyclerView;

    public VelocityTracker velocityTracker;
    /**
     * -1 means no pointer is tracked; it is set on ACTION_DOWN and reset on ACTION_CANCEL.
     */
    public int activePointerId = -1;


        /**
         * The base behavior's scroller, cached after the first successful reflective lookup.
         */
        public OverScroller overScroller;


        public SmoothAppBarBehavior(ScrollAwareRecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Adds ev before computing, with units of 1000 so the result is in pixels per second, then
         * negates it. A finger moving up at 1500 px/s has y velocity -1500 and returns 1500.
         * ensureVelocityTracker must have run first.
         */
        public final int computeFlingVelocity (MotionEvent ev) {
            velocityTracker.addMovement(ev);
            velocityTracker.computeCurrentVelocity(1000);
            return (int) - velocityTracker.getYVelocity(activePointerId);
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull MotionEvent ev) {
            // While the list is scrolled, the list handles the gesture instead of the app bar.
            if(recyclerView.getScrollYValue()!=0 && ev.getActionMasked()!= MotionEvent.ACTION_CANCEL){

                recyclerView.setFromAppBarParent(true);
                boolean stopParent =recyclerView.onInterceptTouchEvent(ev);
                recyclerView.setFromAppBarParent(false);
                return stopParent;

            }
            else{
                recyclerView.setManagedByParent(false);
            }
            // The base decision is taken first; the velocity bookkeeping below never changes the
            // returned value.
            boolean stopRecyclerView = super.onInterceptTouchEvent(parent, child, ev);

            if (ev.getPointerCount() > 0) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        ensureVelocityTracker();
                        // A new touch halts any fling the list is still running.
                        recyclerView.stopScroll();
                        activePointerId = ev.getPointerId(0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ensureVelocityTracker();
                        // Clearing drops samples from the cancelled gesture so they cannot skew
                        // the next fling.
                        velocityTracker.clear();
                        activePointerId = -1;
                        break;
                }
            }
            return stopRecyclerView;
        }

        @Override
        public boolean onNestedPreFling(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View target, float velocityX, float velocityY) {
            // Halts the bar's own fling before the base class handles the nested fling.
            stopFling();
            return super.onNestedPreFling(parent, child, target, velocityX, velocityY);
        }

        @Override
        public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull MotionEvent ev) {
            if(recyclerView.getScrollYValue()!=0 && ev.getActionMasked()!= MotionEvent.ACTION_CANCEL){
                recyclerView.setFromAppBarParent(true);
                boolean result = recyclerView.onTouchEvent(ev);
                recyclerView.setFromAppBarParent(false);
                return result;
            }
            else{
                recyclerView.setManagedByParent(false);
            }


            boolean result = super.onTouchEvent(parent, child, ev);

            if (ev.getPointerCount() > 0) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        ensureVelocityTracker();
                        activePointerId = ev.getPointerId(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Hand the remaining fling over to the list.
                        ensureVelocityTracker();
                        // The bar's scroller is stopped first so it does not keep moving while the
                        // list flings.
                        stopFling();
                        recyclerView.fling(0, computeFlingVelocity(ev));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ensureVelocityTracker();
                        // The result is discarded; the call only records the movement.
                        computeFlingVelocity(ev);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ensureVelocityTracker();
                        velocityTracker.clear();
                        activePointerId = -1;
                        break;
                }
            }
            return result;
        }

        public final void stopFling(){
            if(overScroller == null) {
                // The scroller of the base behavior is not exposed, so it is read via reflection.
                try {
                    // Looks up the field three superclass levels above the runtime class. On
                    // failure the trace is printed, overScroller stays null, and the lookup is
                    // tried again on the next call.
                    Field scrollerField = getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("scroller");
                    scrollerField.setAccessible(true);
                    overScroller = (OverScroller) scrollerField.get(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(overScroller!=null){
                // Stops the scroller at its current position at once.
                overScroller.forceFinished(true);
            }
        }
        /**
         * Obtains the tracker lazily; after this call it is never null.
         */
        public final void ensureVelocityTracker() {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
        }

}
