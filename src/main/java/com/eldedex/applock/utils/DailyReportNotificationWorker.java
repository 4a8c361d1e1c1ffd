/*
 * Schedules and posts a daily lock-report notification through WorkManager. scheduleDailyReportAt
 * replaces the unique periodic job with one whose first run falls at the next occurrence of a
 * given clock time, then repeats every day. scheduleOneTimeReport queues a single immediate run
 * under a separate unique name. Each run, doWork checks the daily-report setting before posting.
 * On Android O and later the notification only shows once createNotificationChannel has created
 * its channel. cancelNotification removes the posted notification by its fixed id;
 * cancelPendingWork cancels only the periodic job.
 */
package com.eldedex.applock.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.BaseLockActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import unnamed.PendingIntents;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.ThemeColors;

public class DailyReportNotificationWorker extends Worker {
    public DailyReportNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = ContextCompat.getSystemService(context, NotificationManager.class);

        if (notificationManager != null) {
            try {
                // Uses the same id that doWork posts with. Any exception from cancelling is
                // ignored.
                notificationManager.cancel(12312837);
            } catch (Exception ignored) {
            }
        }
    }

    public static void cancelPendingWork(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork("DailyNotificationWorker");
    }

    public static void createNotificationChannel(Context context) {
        // Channels exist only from Android O onward; on older versions nothing is created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = ContextCompat.getSystemService(context, NotificationManager.class);
            if (nm != null) {
                final String channelId = "AppLocker-DailyNotification";
                final String channelName = context.getString(R.string.daily_notif_channel_title);
                final String channelDesc = context.getString(R.string.daily_notif_channel_desc);
                final int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription(channelDesc);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(true);

                nm.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Default scheduling method. Schedules daily notification at 9 PM.
     * @param context Context to use.
     * @return Delay until the first trigger event.
     */
    public static long scheduleDailyReport(Context context) {
        // 21, 0, 0 sets the daily run to 21:00:00 local time.
        return scheduleDailyReportAt(context, 21, 0, 0);
    }

    /**
     * Returns the delay in ms until the first run. If now is 22:30 and the target is 21:00, the
     * raw delay is about -5400000, and one day is added to give 81000000 (22.5 h). A target under
     * a second away is also pushed to the next day.
     */
    public static long scheduleDailyReportAt(Context context, int hour, int minute, int seconds) {
        // Cancel any pending work
        cancelPendingWork(context);

        // Schedule notifications from now on
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, 0);

        long initialDelay = calendar.getTimeInMillis() - System.currentTimeMillis();
        if (initialDelay < 1000) {
            initialDelay += TimeUnit.DAYS.toMillis(1);
        }

        WorkManager workScheduler = WorkManager.getInstance(context);
        // Repeats once a day after the initial delay; REPLACE swaps out any job already queued
        // under this name.
        PeriodicWorkRequest workRequest  = new PeriodicWorkRequest.Builder(DailyReportNotificationWorker.class, 1, TimeUnit.DAYS)
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .build();
        workScheduler.enqueueUniquePeriodicWork("DailyNotificationWorker",
                ExistingPeriodicWorkPolicy.REPLACE,
                workRequest);
        return initialDelay;
    }

    public static void scheduleOneTimeReport(Context context) {
        WorkManager workScheduler = WorkManager.getInstance(context);
        OneTimeWorkRequest workRequest  = new OneTimeWorkRequest.Builder(DailyReportNotificationWorker.class).build();
        // The separate unique name keeps this run from replacing the periodic job. REPLACE drops
        // any one-time run still queued.
        workScheduler.enqueueUniqueWork("DailyNotificationWorker_OneTime",
                ExistingWorkPolicy.REPLACE,
                workRequest);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Preferences are initialized on every run, since the worker may start in a fresh process.
        // With the report disabled, the run ends as a failure and posts nothing.
        AppPrefs.initialize(getApplicationContext());
        if (!AppSettings.isDailyReportEnabled()) {
            return ListenableWorker.Result.failure();
        }

        Context context = getApplicationContext();
        NotificationManager nm = ContextCompat.getSystemService(context, NotificationManager.class);
        if (nm == null) {
            return ListenableWorker.Result.failure();
        }

        // Create intent
        final String title = context.getString(R.string.daily_notif_title);
        final String desc = context.getString(R.string.daily_notif_desc);
        final String action = context.getString(R.string.daily_notif_action_button);

        Intent intent = BaseLockActivity.createDailyReportIntent(context);
        // Different request codes give the tap and the action button separate PendingIntents,
        // although both wrap the same intent. FLAG_UPDATE_CURRENT refreshes each one's extras.
        PendingIntent pendingIntent = PendingIntents.getActivity(context, 2921239,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent actionPendingIntent = PendingIntents.getActivity(context, 2921240,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is neither ongoing nor auto-cancelled. With setOnlyAlertOnce, posting
        // again over a notification that is still showing updates it silently.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "AppLocker-DailyNotification")
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_new_app_icon)
                .setColor(ThemeColors.getAccentColor())
                .setContentText(desc)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(desc))
                .addAction(new NotificationCompat.Action.Builder(null, action,
                        actionPendingIntent).build())
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setAutoCancel(false);

        // The fixed id means each day's post replaces the previous notification instead of adding
        // a new one.
        nm.notify(12312837, builder.build());
        Analytics.event(getApplicationContext(), "notification_view")
                .param("type", "daily_lock_report")
                .send();

        return ListenableWorker.Result.success();
    }
}
