package com.eldedex.applock.activities;

import helpers.ResultCallback;

import holders.SettingViewHolder;

import items.SettingItem;

import java.util.List;

class ValueUpdateCallback implements ResultCallback<String> {
    final SettingsActivity activity;
    final List list;
    final SettingItem item;
    final SettingViewHolder holder;

    ValueUpdateCallback(SettingsActivity activity, List list, SettingItem item, SettingViewHolder holder) {

        this.activity = activity;
        this.list = list;
        this.item = item;
        this.holder = holder;
    }

    /**
     * Results are dropped if the row has left the list or the adapter is not set yet. The position
     * is read from the list when the result arrives.
     */
    @Override
    public void onResult(String value) {
        int position = list.indexOf(item);
        if(position == -1 || activity.adapter == null)
            return;
        item.setSummary(value);
        activity.adapter.notifyItemChanged(position);
    }
}
