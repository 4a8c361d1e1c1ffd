/*
 * A PIN-entry view that shows progress as dots. The NewPinView hooks add, remove or reset dots on
 * a PinDotView, which is looked up from enter_pin_view once the base class reports the view ready.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

public class EnterPinView extends NewPinView {

    /**
     * Null until onPinViewReady runs; the digit hooks and getSwingView use it, so they depend on
     * that hook having run first.
     */
    public PinDotView pinDotView;

    public EnterPinView(@NonNull Context context) {
        super(context);
    }

    public EnterPinView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterPinView(@NonNull Context context, @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EnterPinView(@NonNull Context context, @Nullable AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getLayoutId() {
        // The inflated tree of this layout must contain the pinDotView id for onPinViewReady to
        // find the dots.
        return R.layout.enter_pin_view;
    }

    @Override
    public View getSwingView() {
        return pinDotView;
    }

    @Override
    public void onPinDeleted() {
        pinDotView.removeDot();
    }

    @Override
    public void onPinDigitAdded() {
        pinDotView.addDot();
    }

    @Override
    public void onPinCleared() {
        pinDotView.resetDots();
    }

    @Override
    public void onPinViewReady() {
        pinDotView = findViewById(R.id.pinDotView);
    }
}
