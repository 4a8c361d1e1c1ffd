/*
 * Base row holder that, on each bind, reads its item from the adapter at the current binding
 * position and passes it to bindItem.
 */
package com.eldedex.applock.adapters;

import android.view.View;

import androidx.annotation.NonNull;

import unnamed.BaseAdapter;
import unnamed.BaseViewHolder;

public abstract class LifecycleAwareItemViewHolder<T> extends BaseViewHolder {

    protected final BaseAdapter<?> adapter;

    public LifecycleAwareItemViewHolder(@NonNull BaseAdapter<?> adapter, @NonNull View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;
    }

    /**
     * Final, so subclasses can bind only through bindItem.
     */
    @Override
    public final void bind() {
        //noinspection unchecked
        T item = (T) adapter.getItem(getBindingAdapterPosition());
        bindItem(item);
    }

    public abstract void bindItem(T item);
}
