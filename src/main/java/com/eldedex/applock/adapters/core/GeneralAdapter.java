/*
 * Extends the sticky-header adapter so it tracks its live BaseViewHolders and hands each one the
 * current RecyclerView. The reference is stored in onAttachedToRecyclerView and passed to holders
 * on creation and on attach. Detach events keep the holder set current and forward the window
 * state to each holder. When the adapter leaves its RecyclerView, every tracked holder is notified
 * and the set and reference are cleared. Items can also be inserted or replaced directly in
 * displayList.
 */
package com.eldedex.applock.adapters.core;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.CommonUtils;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class GeneralAdapter extends StickyHeaderViewAdapter implements StickyHeaderViewAdapter.DataSetChangeListener {

    protected RecyclerView recyclerView;

    /**
     * Holds holders that were created or attached and not yet detached from the window. It is
     * emptied when the adapter leaves the RecyclerView.
     */
    private Set<BaseViewHolder<?>> holders = new HashSet<>();

    public GeneralAdapter(List<? extends DataBean> itemList) {
        super(itemList);

        // The adapter listens to its own data-set changes, but onClearAll and remove are empty, so
        // those events trigger nothing here.
        setDataSetChangeListener(this);
    }

    @Override
    public void onClearAll() {
    }

    @Override
    public void remove(int index) {
    }

    /**
     * The index must be within 0..size of displayList, or List.add throws. The notify call keeps
     * RecyclerView in step with the direct list change.
     */
    public void insert(int index, DataBean item) {
        displayList.add(index, item);
        notifyItemInserted(index);
    }

    /**
     * The index must be within 0..size-1.
     */
    public void set(int index, DataBean item) {
        displayList.set(index, item);
        notifyItemChanged(index);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any failure is rethrown as a RuntimeException that names the adapter class, the parent
        // and the view type in hex. For example, viewType 255 appears as "0xff".
        try {
            RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
            if (holder instanceof BaseViewHolder) {
                //noinspection unchecked
                holders.add((BaseViewHolder<?>) holder);
                ((BaseViewHolder<Object>) holder).recyclerView = recyclerView;
            }
            return holder;
        } catch (Exception e) {
            throw new RuntimeException("Failed to create object in class " + getClass() + ", parent: " + parent + ", viewType: 0x" + Integer.toHexString(viewType));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // All tracked holders are notified before the set is cleared, so none miss the callback.
        CommonUtils.forEach(holders, BaseViewHolder::onDetachedFromRecyclerView);
        holders.clear();
        this.recyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof BaseViewHolder) {
            //noinspection unchecked
            final BaseViewHolder<Object> baseHolder = (BaseViewHolder<Object>) holder;

            // Re-added on attach because detaching from the window removed it from the set.
            holders.add(baseHolder);
            baseHolder.onAttachedChanged(true);
            baseHolder.recyclerView = recyclerView;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof BaseViewHolder) {
            //noinspection unchecked
            final BaseViewHolder<Object> baseHolder = (BaseViewHolder<Object>) holder;

            holders.remove(baseHolder);
            baseHolder.onAttachedChanged(false);
            baseHolder.recyclerView = recyclerView;
        }
    }

    @Override
    public GeneralAdapter RegisterItemType(ViewBinder item) {
        super.RegisterItemType(item);
        return this;
    }
}
