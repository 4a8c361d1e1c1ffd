/*
 * Lock attempt list adapter that narrows the return type of RegisterItemType to
 * LockAttemptAdapter, so binder registrations can be chained without losing this type.
 */
package com.eldedex.applock.adapters.lockattempt;

import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.ViewBinder;
import tellh.com.stickyheaderview_rv.adapter.DataBean;

public class LockAttemptAdapter extends GeneralAdapter {

    public LockAttemptAdapter(List<? extends DataBean> mDataSet) {
        super(mDataSet);
    }

    @Override
    public LockAttemptAdapter RegisterItemType(ViewBinder viewBinder) {
        super.RegisterItemType(viewBinder);
        return this;
    }

}
