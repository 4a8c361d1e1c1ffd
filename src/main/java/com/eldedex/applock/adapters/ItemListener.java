package com.eldedex.applock.adapters;

import android.view.View;

/**
 * Told when a row of a list is tapped or long-pressed; {@code view} is the row's view.
 */
public interface ItemListener<T> {
    void onItemClick(View view, int position, T item);

    void onItemLongClick(View view, int position, T item);
}
