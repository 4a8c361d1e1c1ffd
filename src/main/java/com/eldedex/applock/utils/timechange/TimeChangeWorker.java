/*
 * One-shot background job that reacts to a time change. It notifies the time-change handler and,
 * when both daily report settings are on, schedules the daily report notification again. Requests
 * share one unique work name with REPLACE, so a new request supersedes one that is still queued or
 * running.
 */
package com.eldedex.applock.utils.timechange;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.eldedex.applock.AppClass;
import com.eldedex.applock.utils.DailyReportNotificationWorker;

import unnamed.AppSettings;
import unnamed.TimeChangeHandler;

public class TimeChangeWorker extends Worker {

    public TimeChangeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void scheduleWork(Context context) {
        try {
            // Any scheduling exception is swallowed, so callers are never interrupted by a
            // WorkManager failure.
            WorkManager.getInstance(context).enqueueUniqueWork("TimeChangeWorker", ExistingWorkPolicy.REPLACE,
                    new OneTimeWorkRequest.Builder(TimeChangeWorker.class).build());
        } catch (Exception e) {
            // Ignored
        }
    }

    public static void scheduleIfNeeded(Context context, boolean hasUsageStatsPermission) {
        // Either condition is enough to schedule; doWork checks the notification setting
        // separately before scheduling the report.
        if (hasUsageStatsPermission || AppSettings.isDailyReportEnabled()) {
            scheduleWork(context);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // If the application context is not the app's own class, the job does nothing but still
        // reports success, so WorkManager does not retry it.
        if (context instanceof AppClass) {
            TimeChangeHandler.getInstance((AppClass) context).onTimeChanged();
            if (AppSettings.isDailyReportEnabled() && AppSettings.isDailyReportNotificationEnabled()) {
                DailyReportNotificationWorker.scheduleDailyReport(context);
            }
        }
        return Result.success();
    }
}
