/*
 * Handles taps on the daily report's manage card; it has no item data to show. Non-premium users
 * get a premium popup fragment over the activity content. Premium users get a restart of the main
 * activity with a manage action, after which the current activity finishes.
 */
package com.eldedex.applock.adapters.dailyreport.viewholder;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvano.core.BGNBaseActivity;
import com.syvano.core.ClickThrottle;
import unnamed.PremiumState;
import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.eldedex.applock.dialogs.DialogDailyReportPremiumPopup;

import unnamed.ThemeColors;

import reportitems.ManageItem;

public class ManageViewHolder extends BaseViewHolder<ManageItem> implements View.OnClickListener {
    /**
     * Empty on purpose in effect: the card shows fixed content, so binding changes nothing.
     */
    @Override
    public void bind(ManageItem data) {

    }

    public ManageViewHolder(@NonNull View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
        itemView.findViewById(R.id.headerView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps are dropped by the throttle, and so are taps on a view no longer attached
        // to a window, which stops two popups or two launches.
        if (ClickThrottle.forKey("manageViewHolder").isThrottled()) return;
        if (!ViewCompat.isAttachedToWindow(v)) return;

        BGNBaseActivity activity = getBaseActivity();
        if (!PremiumState.INSTANCE.isPremium()) {
            if (activity != null) {
                FragmentManager fm = activity.getSupportFragmentManager();
                // The popup replaces the content root and goes on the back stack, so Back
                // dismisses it. commitAllowingStateLoss lets the commit go through even after the
                // activity state is saved.
                fm.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(android.R.id.content, new DialogDailyReportPremiumPopup())
                        .addToBackStack(DialogDailyReportPremiumPopup.class.getName())
                        .commitAllowingStateLoss();
            }
        } else {
            if (activity != null) {
                // The action string tells the main activity to open its manage section, and the
                // flags clear the existing task and top.
                Intent i = new Intent(activity, ThemeColors.getMainActivityClass())
                        .setAction("DAILY_REPORT_MANAGE_ACTION")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                activity.startActivity(i);
                // The report activity closes after the launch, so it is not left behind the main
                // screen.
                activity.finish();
            }
        }
    }
}
