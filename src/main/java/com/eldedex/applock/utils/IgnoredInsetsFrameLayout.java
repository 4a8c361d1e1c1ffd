/*
 * A FrameLayout subclass that only passes each of its four constructors to the superclass, so it
 * can be named in XML layouts. It overrides nothing else, so it measures, lays out and handles
 * insets exactly as FrameLayout does.
 */
package com.eldedex.applock.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class IgnoredInsetsFrameLayout extends FrameLayout {
    public IgnoredInsetsFrameLayout(@NonNull Context context) {
        super(context);
    }

    public IgnoredInsetsFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoredInsetsFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * FrameLayout's four-argument constructor was added in API 21, hence the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IgnoredInsetsFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
