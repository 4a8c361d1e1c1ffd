/*
 * A RecyclerView, through MaxWidthRecyclerView, that keeps running totals of its scroll offsets
 * and refuses touch events while flagged as managed by its parent. A scroll listener adds each dx
 * and dy to the public scrollX and scrollY, but only while the view is attached.
 * onSaveInstanceState and onRestoreInstanceState carry the two totals inside a SavedState. Two
 * flags, set from outside through their setters, decide in both touch methods whether an event
 * goes on to normal RecyclerView handling or is refused.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollAwareRecyclerView extends MaxWidthRecyclerView {
    /**
     * Totals of every dx and dy reported since construction or the last restore. They can go
     * negative, which the getters below clamp.
     */
    public int scrollX = 0, scrollY = 0;

    public ScrollAwareRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ScrollAwareRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollAwareRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A negative total reads as 0, so -12 becomes 0 and callers always see an offset of at least
     * zero.
     */
    public int getScrollXValue() {
        return Math.max(0, scrollX);
    }

    public int getScrollYValue() {
        return Math.max(0, scrollY);
    }

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollX += dx;
            scrollY += dy;
        }
    };

    /**
     * The listener is added on attach and removed on detach, so each attach registers it once and
     * scrolling while detached is not counted.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnScrollListener(scrollListener);
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        // The totals travel with RecyclerView's own state. SavedState writes them after the super
        // state, and its Parcel constructor reads them back in that same order.
        final SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.scrollX = scrollX;
        savedState.scrollY = scrollY;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state not of this class's SavedState type goes straight to RecyclerView, and the
        // totals keep their current values.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState savedState = (SavedState) state;
        scrollX = savedState.scrollX;
        scrollY = savedState.scrollY;

        // RecyclerView is handed the unwrapped super state, not the SavedState wrapper.
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    public static class SavedState extends AbsSavedState {
        public int scrollX, scrollY;

        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            scrollX = source.readInt();
            scrollY = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(scrollX);
            dest.writeInt(scrollY);
        }

        /**
         * ClassLoaderCreator lets the framework pass a class loader for the nested super state;
         * the plain createFromParcel passes null instead.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source, null);
            }

            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState[] newArray(int length) {
                return new SavedState[length];
            }
        };
    }

    public boolean fromAppBarParent = false;
    public boolean managedByParent = false;

    public void setFromAppBarParent(boolean enable) {
        fromAppBarParent = enable;
    }

    public void setManagedByParent(boolean managed) {
        managedByParent = managed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // fromAppBarParent is checked first. It marks the view as managed while still letting
        // RecyclerView handle the event normally.
        if (fromAppBarParent) {
            managedByParent = true;
            return super.onInterceptTouchEvent(e);
        }

        // When fromAppBarParent is not set, the end of a gesture clears both flags, so the next
        // gesture starts unmanaged.
        if (e.getActionMasked() == MotionEvent.ACTION_CANCEL || e.getActionMasked() == MotionEvent.ACTION_UP) {
            managedByParent = false;
            fromAppBarParent = false;
            return super.onInterceptTouchEvent(e);
        }

        // Returning false means the event is neither intercepted nor handled here while the view
        // is marked as managed.
        if (managedByParent) {
            return false;
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The same three-step check as onInterceptTouchEvent, applied to events this view receives
        // directly.
        if (fromAppBarParent) {
            managedByParent = true;
            return super.onTouchEvent(e);
        }

        if (e.getActionMasked() == MotionEvent.ACTION_CANCEL || e.getActionMasked() == MotionEvent.ACTION_UP) {
            managedByParent = false;
            fromAppBarParent = false;
            return super.onTouchEvent(e);
        }

        if (managedByParent) {
            return false;
        }

        return super.onTouchEvent(e);
    }
}
