/*
 * A plain AndroidX Preference adding no behaviour; each of its four constructors passes its
 * arguments straight to the superclass constructor of the same shape.
 */
package com.eldedex.applock.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class CustomPreference extends Preference {
    /**
     * defStyleRes is the fallback style used when defStyleAttr yields none from the theme.
     */
    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context) {
        super(context);
    }
}
