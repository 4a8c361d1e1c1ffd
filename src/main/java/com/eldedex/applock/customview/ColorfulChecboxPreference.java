/*
 * A checkbox preference that adds no behaviour to the AndroidX CheckBoxPreference; each
 * constructor forwards its arguments unchanged to the matching superclass one.
 */
package com.eldedex.applock.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class ColorfulChecboxPreference extends CheckBoxPreference {
    public ColorfulChecboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Preference inflation from XML calls this two-argument form.
     */
    public ColorfulChecboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorfulChecboxPreference(Context context) {
        super(context);
    }
}
