/*
 * Handles the email dialog on the settings screen: setting an email sends an analytics event,
 * saves the address in app preferences, shows it as the row's summary and redraws that row.
 * Activity results go to a shared forwarder.
 */
package com.eldedex.applock.activities;

import android.content.Intent;

import com.syvano.analytics.Analytics;

import helpers.ActivityResultForwarder;
import helpers.EmailDialog;

import holders.SettingViewHolder;

import items.SettingItem;

import prefs.AppPreferences;

class EmailSetCallback implements EmailDialog.Callback {
    final SettingsActivity activity;
    final SettingItem item;
    final SettingViewHolder holder;

    EmailSetCallback(SettingsActivity activity, SettingItem item, SettingViewHolder holder) {

        this.activity = activity;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onEmailSet(String email) {
        Analytics.event(activity, "security_mail_set").send();
        AppPreferences.setSecurityEmail(email);
        item.setSummary(email);
        // The adapter may still be unset; the row position is read from the holder's current
        // binding.
        if(activity.adapter != null)
            activity.adapter.notifyItemChanged(holder.getBindingAdapterPosition());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultForwarder.forward(this, requestCode, resultCode, data);
    }
}
