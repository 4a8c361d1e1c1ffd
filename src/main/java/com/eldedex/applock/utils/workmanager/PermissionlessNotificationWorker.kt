/*
 * When run by WorkManager, this worker posts a high-priority notification that opens the app's
 * launcher screen with a boolean extra set. doWork calls showNotification, which first makes sure
 * the notification channel exists, then wraps the launcher intent in a PendingIntent and posts it
 * under a fixed id.
 */
package com.eldedex.applock.utils.workmanager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.eldedex.applock.R
import com.eldedex.applock.activities.BaseLockActivity

class PermissionlessNotificationWorker(
    private val appContext: Context,
    params: WorkerParameters
): Worker(appContext, params) {

    /**
     * The same id names the channel and is passed to the builder; on API 26+ the two must match or
     * the notification is not shown.
     */
    private val channelId = "permissionless_notification_channel"

    private fun createChannel() {
        // Channels exist only from API 26; on older versions the builder's priority takes the
        // place of channel importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Creating channel for notifications with priority high
            val channel = NotificationChannel(
                channelId,
                "Permissionless Notification",
                NotificationManager.IMPORTANCE_HIGH
            )

            //Register channel to Notification manager
            val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Calling this on every run is fine, because re-creating an existing channel does not
            // change its importance.
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun showNotification() {

        // create channel
        createChannel()

        // create pendingIntent
        val baseIntent = BaseLockActivity.createLauncherIntent(appContext)
        // The extra must be added before the PendingIntent is created, since the PendingIntent
        // holds the intent as it is at that moment.
        baseIntent.putExtra("activate_permissionless_applocker", true)
        // Request code 0 with no update flag means that if a matching PendingIntent already
        // exists, its earlier extras are kept.
        val pendingIntent = PendingIntent.getActivity(appContext, 0, baseIntent, PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(appContext, channelId)
            .setSmallIcon(R.drawable.ic_baseline_warning_24)
            .setContentTitle(appContext.getString(R.string.notification_permissionless_activation_title))
            .setContentText(appContext.getString(R.string.notification_permissionless_activation_message))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)

        with(NotificationManagerCompat.from(appContext)) {
            //Show notification
            notify(2, builder.build())
        }
    }

    override fun doWork(): Result {
        //Show the permissionless activation notification
        showNotification()

        // The worker reports success every time, so WorkManager never schedules a retry.
        return Result.success()
    }
}
