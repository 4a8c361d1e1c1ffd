/*
 * Text view that turns on uniform auto-sizing at construction. The upper bound is its current text
 * size, and the minimum and step come from the AppCompat auto-size attributes, with pixel defaults
 * of 12 and 1. It sets one line only when maxLines reads 0 and ellipsizes at the end when no mode
 * has been set.
 */
package com.eldedex.applock.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldedex.applock.R;

import androidx.core.widget.TextViewCompat;

@SuppressLint("CustomViewStyleable")
public class AutoSizeTextView extends AppCompatTextView {

    /**
     * Stored in pixels; the defaults 12 and 1 are raw pixel values, not sp.
     */
    public final int minTextSize, granularity;

    public AutoSizeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Reads the AppCompat text view styleable, so the standard autoSizeMinTextSize and
        // autoSizeStepGranularity attributes configure this view.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppCompatTextView);

        // read autoSizeMinTextSize from the styleable.
        minTextSize = typedArray.getDimensionPixelSize(R.styleable.AppCompatTextView_autoSizeMinTextSize, 12);
        granularity = typedArray.getDimensionPixelSize(R.styleable.AppCompatTextView_autoSizeStepGranularity, 1);

        // recycle the values
        typedArray.recycle();

        setupAutoSize();
    }

    public AutoSizeTextView(@NonNull Context context) {
        super(context);
        minTextSize = 12;
        granularity = 1;
        setupAutoSize();
    }

    public AutoSizeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppCompatTextView);

        // read autoSizeMinTextSize from the styleable.
        minTextSize = typedArray.getDimensionPixelSize(R.styleable.AppCompatTextView_autoSizeMinTextSize, 12);
        granularity = typedArray.getDimensionPixelSize(R.styleable.AppCompatTextView_autoSizeStepGranularity, 1);

        // recycle the values
        typedArray.recycle();

        setupAutoSize();
    }

    public final void setupAutoSize() {
        if (getMaxLines() == 0) {
            setMaxLines(1);
        }

        if (getEllipsize() == null) {
            setEllipsize(TextUtils.TruncateAt.END);
        }

        // The upper bound is the text size at construction, truncated to whole pixels.
        int maxSize = (int) getTextSize();
        int minSize = Math.min(minTextSize, maxSize);
        // minSize can never exceed maxSize here, so the loop runs only when they are equal and
        // lowers the minimum by one. For example, text size 12 with minimum 12 gives a range of 11
        // to 12.
        while (maxSize <= minSize) {
            minSize--;
        }

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel values read above.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minSize, maxSize, granularity, 0);
    }
}
