/*
 * A plain View that takes its height spec from its width spec so it measures as a square.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class BasicSquareView extends View {
    public BasicSquareView(Context context) {
        super(context);
    }

    /**
     * heightMeasureSpec is ignored. Given EXACTLY 120px width, View's default measuring reports
     * 120x120.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public BasicSquareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicSquareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BasicSquareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
