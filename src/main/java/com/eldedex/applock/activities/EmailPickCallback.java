/*
 * Handles the result of an account pick started from the settings screen's email row. A chosen
 * account is stored as the recovery email, copied into the row's value, and the row is redrawn.
 * Cancelling does nothing, and raw activity results are forwarded with this callback to
 * ActivityResults.dispatch.
 */
package com.eldedex.applock.activities;

import android.content.Intent;

import com.syvano.analytics.Analytics;

import unnamed.AccountPicker;
import unnamed.ActivityResults;
import unnamed.AppSettings;
import unnamed.SettingsItem;
import com.eldedex.applock.adapters.settings.viewholder.SettingsDataViewHolder;

public class EmailPickCallback implements AccountPicker.Callback {
    private final SettingsActivity activity;
    private final SettingsItem item;
    private final SettingsDataViewHolder holder;

    public EmailPickCallback(SettingsActivity activity, SettingsItem item, SettingsDataViewHolder holder) {
        this.activity = activity;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onAccountSelected(String account) {
        Analytics.event(activity, "security_mail_set").send();
        AppSettings.setRecoveryEmail(account);
        item.setValue(account);
        // The adapter field stays null until SettingsActivity.onCreate builds it. The email is
        // saved before this check, so a missing adapter only skips the redraw.
        if (SettingsActivity.getAdapter(activity) != null) {
            SettingsActivity.getAdapter(activity).notifyItemChanged(holder.getBindingAdapterPosition());
        }
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResults.dispatch(this, requestCode, resultCode, data);
    }
}
