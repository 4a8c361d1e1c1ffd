/*
 * A ListView whose setSelection does nothing, so calling it never moves the selected position;
 * everything else is left to ListView.
 */
package com.eldedex.applock.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NonselectableListView extends ListView {

    public NonselectableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonselectableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public void setSelection(int position) { }  // disable moving selection functionality
}
