package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.WorkManager;

/**
 * The reminder that offers permissionless mode (a notification posted by a delayed worker). Once
 * the mode is on, the reminder is cleared.
 */
public final class PermissionlessScheduler {
    /** Tag of the reminder's work (see BaseMainActivity.schedulePermissionlessNotification). */
    public static final String WORK_TAG = "permissionless_notification_work";

    private final Context context;

    private PermissionlessScheduler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    public static PermissionlessScheduler get(@NonNull Context context) {
        return new PermissionlessScheduler(context);
    }

    /**
     * Clears the reminder now that permissionless mode is on: its pending work and its posted
     * notification {@code notificationId}.
     */
    public void schedule(int notificationId) {
        WorkManager.getInstance(context).cancelAllWorkByTag(WORK_TAG);
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
