package com.eldedex.applock.customview.touchtrackerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.eldedex.applock.customview.lockcontainerview.LockContainerLinearLayout;

/** LockActivity's lock layout: a lock container that reports the touches it gets. */
public class TouchTrackerLinearLayout extends LockContainerLinearLayout {
    public TouchTrackerLinearLayout(Context context) {
        super(context);
    }

    public TouchTrackerLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
