/*
 * A FrameLayout that comes out square by feeding its width spec in as its height spec as well.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BasicSquareFrameLayout extends FrameLayout {
    public BasicSquareFrameLayout(@NonNull Context context) {
        super(context);
    }

    /**
     * The parent's height spec is dropped, so an exact width of 300px also gives an exact 300px
     * height. Children are measured against that height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public BasicSquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicSquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BasicSquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
