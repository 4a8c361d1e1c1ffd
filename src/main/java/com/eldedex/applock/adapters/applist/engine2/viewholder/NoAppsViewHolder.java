/*
 * Wraps a fixed row view; bind ignores its item, so the row shows only what its layout already
 * contains.
 */
package com.eldedex.applock.adapters.applist.engine2.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.eldedex.applock.adapters.core.BaseViewHolder;

public class NoAppsViewHolder extends BaseViewHolder<Object> {

    public NoAppsViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Object item) { }
}
