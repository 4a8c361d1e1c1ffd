/*
 * A LinearLayout that acts as a Checkable by forwarding to its first child. onFinishInflate
 * captures that child and its state, and setChecked and toggle drive it. isChecked reads the child
 * directly, while the checked field keeps a cached copy used to skip repeated setChecked calls.
 * The registered runnable runs only from setChecked, and only when the cached state changes.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class CheckableLinearLayout
extends LinearLayout
implements Checkable {
    /**
     * Set only in onFinishInflate. Layouts created in code leave it null, so the Checkable methods
     * need an inflated layout whose first child implements Checkable.
     */
    public Checkable checkableChild;
    public Runnable checkedRunnable;
    public boolean checked;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean isChecked() {
        return this.checkableChild.isChecked();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.checkableChild = (Checkable) this.getChildAt(0);
        this.checked = this.checkableChild.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // The early return compares against the cached flag. A repeated call with the same value
        // neither touches the child nor runs checkedRunnable.
        if (this.checked == checked) {
            return;
        }
        this.checkableChild.setChecked(checked);
        this.checked = checked;
        if (this.checkedRunnable != null) {
            this.checkedRunnable.run();
        }
    }

    /**
     * Replaces any earlier callback; passing null stops setChecked from running one.
     */
    public void setCheckedRunnable(Runnable checkedRunnable) {
        this.checkedRunnable = checkedRunnable;
    }

    @Override
    public void toggle() {
        // Toggles the child directly and resyncs the cached flag. checkedRunnable is not run on
        // this path.
        this.checkableChild.toggle();
        this.checked = this.checkableChild.isChecked();
    }

    public CheckableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value=21)
    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
