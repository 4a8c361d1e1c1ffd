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
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syvano.analytics.AnalyticsManager;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.BaseLockActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import unnamed.WorkScheduler;
import unnamed.PendingIntents;
import unnamed.AppPrefs;
import unnamed.NotificationChannels;
import unnamed.sz3;
import unnamed.tz3;
import unnamed.AppSettings;
import unnamed.ux7;
import unnamed.RandomUtils;
import unnamed.vp7;
import unnamed.ThemeColors;
import unnamed.ServiceLocator;

public class DailyReportNotificationWorker extends Worker {
    public DailyReportNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = ServiceLocator.getSystemService(context, NotificationManager.class);

        if (notificationManager != null) {
            try {
                notificationManager.cancel(12312837);
            } catch (Exception ignored) {
            }
        }
    }

    public static void cancelPendingWork(Context context) {
        WorkScheduler.getInstance(context).cancelUniqueWork("DailyNotificationWorker");
    }

    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = ServiceLocator.getSystemService(context, NotificationManager.class);
            if (nm != null) {
                final String channelId = "AppLocker-DailyNotification";
                final String channelName = context.getString(R.string.daily_notif_channel_title);
                final String channelDesc = context.getString(R.string.daily_notif_channel_desc);
                final int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = NotificationChannels.create(channelId, channelName, importance);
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
        return scheduleDailyReportAt(context, 21, 0, 0);
    }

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
            initialDelay += RandomUtils.daysInMillis(1);
        }

        WorkScheduler workScheduler = WorkScheduler.getInstance(context);
        ux7 workRequest  = new ux7.a(DailyReportNotificationWorker.class, 1, TimeUnit.DAYS)
                .l(initialDelay, TimeUnit.MILLISECONDS)
                .b();
        workScheduler.enqueueUniquePeriodicWork("DailyNotificationWorker",
                sz3.CANCEL_AND_REENQUEUE,
                workRequest);
        return initialDelay;
    }

    public static void scheduleOneTimeReport(Context context) {
        WorkScheduler workScheduler = WorkScheduler.getInstance(context);
        vp7 workRequest  = new vp7.a(DailyReportNotificationWorker.class).b();
        workScheduler.enqueueUniqueWork("DailyNotificationWorker_OneTime",
                tz3.REPLACE,
                workRequest);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        AppPrefs.initialize(getApplicationContext());
        if (!AppSettings.isDailyReportEnabled()) {
            return ListenableWorker.Result.a();
        }

        Context context = getApplicationContext();
        NotificationManager nm = ServiceLocator.getSystemService(context, NotificationManager.class);
        if (nm == null) {
            return ListenableWorker.Result.a();
        }

        // Create intent
        final String title = context.getString(R.string.daily_notif_title);
        final String desc = context.getString(R.string.daily_notif_desc);
        final String action = context.getString(R.string.daily_notif_action_button);

        Intent intent = BaseLockActivity.createDailyReportIntent(context);
        PendingIntent pendingIntent = PendingIntents.getActivity(context, 2921239,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent actionPendingIntent = PendingIntents.getActivity(context, 2921240,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "AppLocker-DailyNotification")
                .m(title)
                .B(R.drawable.ic_new_app_icon)
                .i(ThemeColors.getAccentColor())
                .l(desc)
                .k(pendingIntent)
                .D(new NotificationCompat.k().h(desc))
                .b(new NotificationCompat.Action.Builder(null, action,
                        actionPendingIntent).a())
                .x(true)
                .w(false)
                .f(false);

        nm.notify(12312837, builder.c());
        AnalyticsManager.createEvent(getApplicationContext(), "notification_view")
                .putParam("type", "daily_lock_report")
                .send();

        return ListenableWorker.Result.c();
    }
}
