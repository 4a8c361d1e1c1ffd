/*
 * Forwards its arguments unchanged to SwitchPreferenceCompat, adding no behaviour of its own.
 */
package com.eldedex.applock.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

/**
 * Lacking a Context-only constructor, it can only be built with an AttributeSet, as XML inflation
 * supplies.
 */
public class ColorfulSwitchPreference extends SwitchPreferenceCompat {
    public ColorfulSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorfulSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
