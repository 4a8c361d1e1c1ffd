/*
 * A RecyclerView subclass whose setLayoutManager first passes the layout manager to r.c and then
 * installs it as usual.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderRecyclerView extends RecyclerView {
    public boolean stickyHeadersEnabled = false;

    public StickyHeaderRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layoutManager) {
        // This call runs before super.setLayoutManager and also receives null, since the parameter
        // is nullable.
        androidx.recyclerview.widget.r.c(layoutManager);
        super.setLayoutManager(layoutManager);
    }
}
