/*
 * Binds a row with a switch for the daily lock report and two cards that open the report screen
 * and the lock-attempts screen. The constructor installs all listeners once, and bind only pushes
 * the stored setting into the switch. For non-premium users, turning the switch off is refused:
 * the switch is forced back on and the premium screen opens instead. Any other change is logged,
 * saved, and then either schedules the daily report work or cancels the pending work and its
 * notification.
 */
package com.eldedex.applock.adapters.magic;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.activities.DailyReportActivity;
import com.eldedex.applock.activities.LockAttemptsActivity;
import com.eldedex.applock.utils.DailyReportNotificationWorker;
import com.eldedex.applock.views.TintAwareSwitch;

import unnamed.BaseViewHolder;
import unnamed.AppSettings;
import unnamed.PremiumState;
import unnamed.PremiumLauncher;
import unnamed.PremiumScreenType;

public class DailyReportViewHolder extends BaseViewHolder {
    private TintAwareSwitch dailyReportSwitch;
    private View dailyReportCardView;
    private View lockAttemptsCardView;

    public DailyReportViewHolder(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View itemView, boolean isReportPage) {
        super(adapter, itemView);

        dailyReportSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only the off direction is gated, so a non-premium user can turn the report on but
            // cannot turn it off.
            if (!isChecked && !PremiumState.INSTANCE.isPremium()) {
                dailyReportSwitch.setCheckedWithoutListener(true);
                PremiumLauncher.open(getContext(), PremiumScreenType.NORMAL, "daily_report_switch_in_app");
                return;
            }

            Analytics.event(getApplicationContext(), "daily_report_manage")
                    .param("place", isReportPage ? "daily_lock_report_page" : "magic_tab")
                    .send();
            Analytics.setUserProperty(getApplicationContext(), "daily_lock_report_enable", isChecked);

            AppSettings.setDailyReportEnabled(isChecked);

            if (isChecked) {
                DailyReportNotificationWorker.scheduleDailyReport(getContext());
            } else {
                DailyReportNotificationWorker.cancelPendingWork(getContext());
                DailyReportNotificationWorker.cancelNotification(getContext());
            }
        });

        dailyReportCardView.setOnClickListener(v -> DailyReportActivity.launch(getContext(), "magic_tab"));
        lockAttemptsCardView.setOnClickListener(v -> LockAttemptsActivity.launch(getContext(), "magic_tab", false));
    }

    @Override
    public void bind() {
        // Written without the listener, so rebinding a row sends no analytics and does not
        // schedule or cancel any work.
        dailyReportSwitch.setCheckedWithoutListener(AppSettings.isDailyReportEnabled());
    }

    @Override
    public View getClickableView() {
        return dailyReportCardView;
    }
}
