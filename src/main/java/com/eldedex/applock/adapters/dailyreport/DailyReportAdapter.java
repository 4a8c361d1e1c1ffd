/*
 * A GeneralAdapter over DataBean items whose RegisterItemType override returns this subtype
 * instead of the base type, so callers can chain binder registration straight into the code that
 * uses the adapter.
 */
package com.eldedex.applock.adapters.dailyreport;

import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class DailyReportAdapter extends GeneralAdapter {
    /**
     * Calls the base registration first and then returns this same instance, so the binder is
     * recorded before any chained call runs.
     */
    @Override
    public DailyReportAdapter RegisterItemType(ViewBinder binder) {
        super.RegisterItemType(binder);
        return this;
    }

    public DailyReportAdapter(List<? extends tellh.com.stickyheaderview_rv.adapter.DataBean> list) {
        super(list);
    }
}
