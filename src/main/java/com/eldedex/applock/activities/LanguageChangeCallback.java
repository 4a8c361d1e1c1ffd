/*
 * Applies a newly picked language name to its settings row. The row is looked up in the item list
 * shared with the adapter; if it is present and the adapter exists, its value is replaced and that
 * position redrawn.
 */
package com.eldedex.applock.activities;

import java.util.List;

import unnamed.SettingsItem;
import com.eldedex.applock.adapters.settings.viewholder.SettingsDataViewHolder;
import unnamed.CommonUtils;

public class LanguageChangeCallback implements CommonUtils.Callback<String> {
    private final SettingsActivity activity;
    private final List items;
    private final SettingsItem item;
    private final SettingsDataViewHolder holder;

    public LanguageChangeCallback(SettingsActivity activity, List items, SettingsItem item, SettingsDataViewHolder holder) {
        this.activity = activity;
        this.items = items;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void call(String value) {
        // The position comes from the list rather than the view holder. A row that is no longer in
        // the list gives -1 and is ignored.
        int position = items.indexOf(item);
        if (position == -1) return;
        if (SettingsActivity.getAdapter(activity) != null) {
            item.setValue(value);
            SettingsActivity.getAdapter(activity).notifyItemChanged(position);
        }
    }
}
