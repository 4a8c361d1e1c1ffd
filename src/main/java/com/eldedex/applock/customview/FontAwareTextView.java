/*
 * Text view that, when FeatureFlags.customFontEnabled is set, applies the font named by the
 * theme's android:fontFamily once, at construction.
 */
package com.eldedex.applock.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.FeatureFlags;
import androidx.core.content.res.ResourcesCompat;

public class FontAwareTextView extends AppCompatTextView {

    public FontAwareTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontAwareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyCustomFont(context);
    }

    public final void applyCustomFont(Context context) {
        if (FeatureFlags.customFontEnabled) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.fontFamily, typedValue, true);
            // Only a font resource reference is used: a resourceId of 0 means the attribute is
            // absent or not a resource, and then the default typeface stays. A null load result
            // also keeps it.
            if (typedValue.resourceId != 0) {
                Typeface typeface = ResourcesCompat.getFont(context, typedValue.resourceId);
                if (typeface != null) super.setTypeface(typeface);
            }
        }
    }
}
