/*
 * Adapts the recommended-app list in LockRecommendedViewHolder, which registers a
 * RecommendedAppBinder on it and refreshes it on rebind; RegisterItemType returns this subtype for
 * chaining.
 */
package com.eldedex.applock.adapters.dailyreport.recommendedapp;

import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class RecommendedAppsAdapter extends GeneralAdapter {
    @Override
    public RecommendedAppsAdapter RegisterItemType(ViewBinder binder) {
        super.RegisterItemType(binder);
        return this;
    }

    public RecommendedAppsAdapter(List<? extends tellh.com.stickyheaderview_rv.adapter.DataBean> list) {
        super(list);
    }
}
