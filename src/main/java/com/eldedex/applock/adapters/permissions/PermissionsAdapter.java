/*
 * Narrows GeneralAdapter's RegisterItemType to return PermissionsAdapter, so item-type
 * registrations can be chained straight off the constructor call.
 */
package com.eldedex.applock.adapters.permissions;

import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class PermissionsAdapter extends GeneralAdapter {
    @Override
    public PermissionsAdapter RegisterItemType(ViewBinder binder) {
        super.RegisterItemType(binder);
        return this;
    }

    public PermissionsAdapter(List<? extends tellh.com.stickyheaderview_rv.adapter.DataBean> mData) {
        super(mData);
    }
}
