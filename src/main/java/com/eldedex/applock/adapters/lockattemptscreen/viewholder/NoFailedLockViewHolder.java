/*
 * Placeholder row for when there are no failed lock attempts; all of its content comes from the
 * layout, so bind ignores the item.
 */
package com.eldedex.applock.adapters.lockattemptscreen.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.eldedex.applock.adapters.core.BaseViewHolder;

import lockattemptitems.NoFailedLockItem;

public class NoFailedLockViewHolder extends BaseViewHolder<NoFailedLockItem> {
    public NoFailedLockViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(NoFailedLockItem data) {
    }
}
