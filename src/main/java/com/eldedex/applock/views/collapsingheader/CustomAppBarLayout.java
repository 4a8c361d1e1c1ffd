/*
 * Keeps app bar content no wider than a dimension resource by padding both sides equally, and
 * carries the vertical offset of its CoordinatorLayout AppBarLayout.Behavior across instance-state
 * saving. onSaveInstanceState copies the behavior's offset into a SavedState.
 * onRestoreInstanceState puts it into scrollOffset and pushes it back, and onAttachedToWindow
 * pushes it again. The offset reaches a behavior only when the layout params are CoordinatorLayout
 * params holding an AppBarLayout.Behavior.
 */
package com.eldedex.applock.views.collapsingheader;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.eldedex.applock.R;

import unnamed.CommonUtils;

public class CustomAppBarLayout extends AppBarLayout {

    /**
     * Upper bound in pixels for the width left between the two paddings, read from the same
     * dimension resource in each constructor.
     */
    public final int maxContentWidth;
    /**
     * Offset taken from restored state; while it is zero, applySavedOffset does nothing.
     */
    public int scrollOffset;


    public CustomAppBarLayout(@NonNull Context context) {
        super(context);
        maxContentWidth = getResources().getDimensionPixelSize(R.dimen.allowed_max_width);

    }

    public CustomAppBarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        maxContentWidth = getResources().getDimensionPixelSize(R.dimen.allowed_max_width);

    }

    public CustomAppBarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxContentWidth = getResources().getDimensionPixelSize(R.dimen.allowed_max_width);

    }

    /**
     * Moves the bar back to where it was when state was saved. It runs from both restore and
     * attach, so the offset is pushed again by whichever of the two comes later.
     */
    public final void applySavedOffset() {
        if (scrollOffset != 0) {
            if (getLayoutParams() instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) getLayoutParams()).getBehavior() instanceof AppBarLayout.Behavior) {

                final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)(((CoordinatorLayout.LayoutParams)getLayoutParams()).getBehavior());
                behavior.setTopAndBottomOffset(this.scrollOffset);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        applySavedOffset();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the spec is used, so the padding follows the offered width whatever the
        // measure mode. Example: width 1200 and maximum 800 give (1200 - 800) / 2 = 200 on each
        // side; width 600 gives -100, which goes to clamp with a lower bound of 0.
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        // Pad both sides so the content never gets wider than the allowed maximum width.
        final int horizontalPaddings = CommonUtils.clamp((width - maxContentWidth)/2, 0, width);

        // setPadding runs only on a change, because each call requests a new layout. It runs
        // before super.onMeasure so that children are measured inside the new padding.
        if (getPaddingLeft() != horizontalPaddings || getPaddingRight() != horizontalPaddings) {
            setPadding(horizontalPaddings, getPaddingTop(), horizontalPaddings, getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @Nullable
    public Parcelable onSaveInstanceState() {
        if (getLayoutParams() instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) getLayoutParams()).getBehavior() instanceof AppBarLayout.Behavior) {
            // The offset is stored only when there is a behavior to read it from; otherwise plain
            // base state is returned, and restore takes its else branch.
            SavedState savedState = new SavedState(super.onSaveInstanceState());
            SavedState.setOffset(savedState,
                    ((AppBarLayout.Behavior) (((CoordinatorLayout.LayoutParams) getLayoutParams()).getBehavior())).getTopAndBottomOffset());
            return savedState;
        } else {
            return super.onSaveInstanceState();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;

            this.scrollOffset = SavedState.getOffset(savedState);
            super.onRestoreInstanceState(savedState.getSuperState());
            applySavedOffset();
        } else {
            super.onRestoreInstanceState(state);
        }
    }


    /**
     * The offset is written after the base state, and the parcel constructor reads it in that same
     * order. Changing one side without the other would misread the parcel.
     */
    public static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public int offset;

        public SavedState(Parcel source) {
            super(source);
            this.offset = source.readInt();
        }

        /**
         * Used when saving; offset stays 0 until setOffset is called.
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static int getOffset(SavedState state) {return state.offset;}

        public static int setOffset(SavedState state, int offset) {
            state.offset = offset;
            return offset;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(offset);
        }
    }
}
