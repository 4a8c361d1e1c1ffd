package com.eldedex.applock.activities;

import java.util.List;

import unnamed.SettingsItem;
import unnamed.SettingsViewHolder;
import unnamed.ValueCallback;

public class LanguageChangeCallback implements ValueCallback<String> {
    private final SettingsActivity activity;
    private final List items;
    private final SettingsItem item;
    private final SettingsViewHolder holder;

    public LanguageChangeCallback(SettingsActivity activity, List items, SettingsItem item, SettingsViewHolder holder) {
        this.activity = activity;
        this.items = items;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onResult(String value) {
        // Results for a row no longer in the list are ignored. No update happens while the adapter
        // is null.
        if (items.indexOf(item) == -1) return;
        if (SettingsActivity.getAdapter(activity) != null) {
            item.setValue(value);
            SettingsActivity.getAdapter(activity).notifyItemChanged(holder.getBindingAdapterPosition());
        }
    }
}
