/*
 * Placeholder row for when there are no successful lock attempts; its layout supplies all of its
 * content, so bind ignores the item.
 */
package com.eldedex.applock.adapters.lockattemptscreen.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.eldedex.applock.adapters.core.BaseViewHolder;

import lockattemptitems.NoSuccessfulLockItem;

public class NoSuccessfulLockViewHolder extends BaseViewHolder<NoSuccessfulLockItem> {
    public NoSuccessfulLockViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(NoSuccessfulLockItem data) {
    }
}
