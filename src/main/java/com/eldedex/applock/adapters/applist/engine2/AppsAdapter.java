package com.eldedex.applock.adapters.applist.engine2;

import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.List;

import listitems.AppItem;

import tracking.ActionTracker;

import tellh.com.stickyheaderview_rv.adapter.DataBean;

public class AppsAdapter extends GeneralAdapter {
    public AppsAdapter(List<? extends DataBean> list) {
        super(list);
    }

    /**
     * Returns the result of ActionTracker for the item's key. The item must be non-null.
     */
    public boolean onItemClick(AppItem item) {
        return ActionTracker.onAppSelected(item.getKey());
    }
}
