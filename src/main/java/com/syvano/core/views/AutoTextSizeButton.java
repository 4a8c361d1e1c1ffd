/*
 * Adds optional automatic text shrinking to a MaterialButton. The XML constructors read the
 * auto-size attributes and cap the starting text size at the maximum. After each measure pass,
 * onMeasure checks whether the last allowed line is ellipsized. If it is, it lowers the size by
 * one pixel and measures again, which repeats until the text fits or the minimum is reached.
 */
package com.syvano.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import unnamed.DimensionUtils;

import com.syvano.core.R;
import com.google.android.material.button.MaterialButton;

@Keep
public class AutoTextSizeButton extends MaterialButton {
    /**
     * Set only when the autoSizeTextType attribute equals 1; any other value or a missing
     * attribute leaves shrinking off.
     */
    private final boolean isAutoSizeEnabled;
    private final int autoSizeMinTextSize;
    private final int autoSizeMaxTextSize;

    /**
     * Code-only construction reads no attributes, so auto-sizing stays disabled and both limits
     * are 0.
     */
    public AutoTextSizeButton(@NonNull Context context) {
        super(context);
        isAutoSizeEnabled = false;
        autoSizeMaxTextSize = 0;
        autoSizeMinTextSize = 0;
    }

    public AutoTextSizeButton(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.AutoTextSizeButton);
        isAutoSizeEnabled = array.getInt(R.styleable.AutoTextSizeButton_autoSizeTextType, 0) == 1;
        // When no maximum is given, it defaults to the text size already applied by the
        // superclass. A missing minimum defaults to 12dp.
        autoSizeMaxTextSize = array.getDimensionPixelSize(R.styleable.AutoTextSizeButton_autoSizeMaxTextSize, (int) getTextSize());
        autoSizeMinTextSize = array.getDimensionPixelSize(R.styleable.AutoTextSizeButton_autoSizeMinTextSize, DimensionUtils.dpToPx(context, 12));
        array.recycle();

        // The size is lowered here only, never raised: for example, a 24px text size with a 20px
        // maximum becomes 20px.
        if (isAutoSizeEnabled && getTextSize() > autoSizeMaxTextSize)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, autoSizeMaxTextSize);
    }

    /**
     * Performs the same attribute reading and initial capping as the two-argument constructor, but
     * also passes the default style attribute to the superclass.
     */
    public AutoTextSizeButton(@NonNull Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.AutoTextSizeButton);
        isAutoSizeEnabled = array.getInt(R.styleable.AutoTextSizeButton_autoSizeTextType, 0) == 1;
        autoSizeMaxTextSize = array.getDimensionPixelSize(R.styleable.AutoTextSizeButton_autoSizeMaxTextSize, (int) getTextSize());
        autoSizeMinTextSize = array.getDimensionPixelSize(R.styleable.AutoTextSizeButton_autoSizeMinTextSize, DimensionUtils.dpToPx(context, 12));
        array.recycle();

        if (isAutoSizeEnabled && getTextSize() > autoSizeMaxTextSize)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, autoSizeMaxTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isAutoSizeEnabled)
            return;

        Layout layout = getLayout();
        if (layout != null) {
            int currentLines = layout.getLineCount();

            // Shrinking is considered only once the laid-out line count reaches getMaxLines(), and
            // only if the last line reports ellipsized characters.
            if (currentLines >= getMaxLines()) {
                int lastLine = layout.getLineCount() - 1;
                boolean ellipsized = layout.getEllipsisCount(lastLine) > 0;

                if (ellipsized) {
                    float currentSize = getTextSize();

                    // Shrink by one pixel and measure again until the text fits or the minimum is reached
                    if (getTextSize() > autoSizeMinTextSize) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize - 1);
                        // Calling measure re-enters this onMeasure, so each pass takes off another
                        // pixel. For example, a 20px size with a 12px minimum can step down
                        // through up to eight passes within a single layout.
                        measure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
        }
    }
}
