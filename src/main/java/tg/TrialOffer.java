package tg;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.PremiumActivity;
import com.syvano.analytics.Analytics;

/**
 * Offers the premium trial to a user who runs the app without its permissions, as a notification
 * once the main screen is closed. Tapping it opens the premium screen.
 */
public final class TrialOffer {
    private static final String CHANNEL_ID = "trial_offer";
    private static final int NOTIFICATION_ID = 0x7A1;

    private final Context context;

    public TrialOffer(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    public void show() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager system = context.getSystemService(NotificationManager.class);
            if (system != null && system.getNotificationChannel(CHANNEL_ID) == null) {
                system.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.trial_offer_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        Intent open = new Intent(context, PremiumActivity.class)
                .putExtra("redirect_from", "permissionless_trial_offer")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent content = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_lock_notification)
                .setContentTitle(context.getString(R.string.trial_offer_title))
                .setContentText(context.getString(R.string.trial_offer_text))
                .setContentIntent(content)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        Analytics.event(context, "permissionless_trial_offer_view").send();
    }
}
