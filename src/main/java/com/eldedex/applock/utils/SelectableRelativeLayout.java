/*
 * Extends RelativeLayout without adding behavior, passing construction arguments unchanged to the
 * parent.
 */
package com.eldedex.applock.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SelectableRelativeLayout extends RelativeLayout {
    /**
     * This is the only constructor declared here.
     */
    public SelectableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
