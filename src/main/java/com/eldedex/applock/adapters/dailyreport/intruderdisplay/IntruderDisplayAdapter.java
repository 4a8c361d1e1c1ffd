/*
 * Adapts a list of DataBean intruder entries for the horizontal strip in IntrudersViewHolder,
 * which creates it with an IntruderBinder and refreshes it when rebound. RegisterItemType returns
 * this subtype so that registration chains into setAdapter.
 */
package com.eldedex.applock.adapters.dailyreport.intruderdisplay;

import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class IntruderDisplayAdapter extends GeneralAdapter {
    @Override
    public IntruderDisplayAdapter RegisterItemType(ViewBinder binder) {
        super.RegisterItemType(binder);
        return this;
    }

    public IntruderDisplayAdapter(List<? extends tellh.com.stickyheaderview_rv.adapter.DataBean> list) {
        super(list);
    }
}
