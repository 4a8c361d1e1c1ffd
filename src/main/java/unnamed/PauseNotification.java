package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.privatebrowser.PrivateBrowserActivity;

/**
 * The notification shown while the private browser is left open in the background: tapping it
 * brings the browser back and closes it, clearing its data. The browser removes it (id 1111)
 * when it comes back to the front or has been cleared.
 */
public final class PauseNotification {
    public static final int NOTIFICATION_ID = 1111;
    private static final String CHANNEL_ID = "private_browser";

    private final Context context;

    public PauseNotification(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    public void show() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager system = context.getSystemService(NotificationManager.class);
            if (system != null && system.getNotificationChannel(CHANNEL_ID) == null) {
                system.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.private_browser_title), NotificationManager.IMPORTANCE_LOW));
            }
        }
        Intent intent = new Intent(context, PrivateBrowserActivity.class)
                .putExtra("PRIVATE_BROWSER_CLEAR_DATA", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_private_browser_mask)
                .setContentTitle(context.getString(R.string.private_browser_open_title))
                .setContentText(context.getString(R.string.private_browser_open_message))
                .setContentIntent(PendingIntents.getActivity(context, NOTIFICATION_ID, intent,
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET);
        try {
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            // Notifications are not allowed (Android 13 permission withdrawn meanwhile).
            AppLogger.warn("PauseNotification", "cannot post", e);
        }
    }
}
