package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;

import java.util.concurrent.TimeUnit;

/**
 * Keeps track of the permission notifications of the lock service (overlay, usage access, MIUI's
 * background window permission) and reminds of missing permissions: once a day a worker checks
 * them, and while one is missing it makes sure the lock service runs, whose periodic check posts
 * the permission notification again.
 */
public final class PermissionReminder {
    private static final String WORK_NAME = "com.eldedex.applock.PERMISSION_REMINDER";
    private static final String KEY_OVERLAY_STATE = "permission_reminder_overlay_state";
    private static final String KEY_USAGE_STATE = "permission_reminder_usage_state";
    private static final String KEY_OVERLAY_MARKED = "permission_reminder_overlay_marked_time";
    private static final String KEY_USAGE_MARKED = "permission_reminder_usage_marked_time";
    private static final String KEY_BOOSTER_GRANTED = "permission_reminder_booster_granted_time";

    /** Where the overlay permission notification stands. */
    public enum OverlayState {
        UNKNOWN,
        /** The notification is up and waits for the user to tap it. */
        NOTIFICATION_OVERLAY_PENDING_CLICK
    }

    /** Where the usage access notification stands. */
    public enum UsageState {
        UNKNOWN,
        /** The notification is up and waits for the user to tap it. */
        NOTIFICATION_USAGE_STATS_PENDING_CLICK
    }

    /** Told on the main thread when {@link #sync} is done. */
    public interface Callback {
        void onFinished();
    }

    private static volatile boolean scheduled = false;

    private PermissionReminder() {
    }

    /** Whether the daily reminder was scheduled in this process. */
    public static boolean isScheduled() {
        return scheduled;
    }

    /** Schedules the daily reminder (an existing schedule is kept). */
    public static void schedule(@NonNull Context context) {
        try {
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(ReminderWorker.class, 1, TimeUnit.DAYS)
                    .setInitialDelay(1, TimeUnit.DAYS)
                    .build();
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
            scheduled = true;
        } catch (IllegalStateException e) {
            // WorkManager is not set up yet (the application has not started it).
            AppLogger.warn("PermissionReminder", "reminder not scheduled", e);
        }
    }

    @NonNull
    public static OverlayState getOverlayState(@NonNull Context context) {
        return read(context, KEY_OVERLAY_STATE, OverlayState.class, OverlayState.UNKNOWN);
    }

    public static void setOverlayState(@NonNull Context context, @NonNull OverlayState state) {
        write(context, KEY_OVERLAY_STATE, state.name());
    }

    /** Sets the state and keeps the time it was set. */
    public static void markOverlayState(@NonNull Context context, @NonNull OverlayState state) {
        setOverlayState(context, state);
        AppPrefs.putLong(KEY_OVERLAY_MARKED, System.currentTimeMillis());
    }

    @NonNull
    public static UsageState getUsageState(@NonNull Context context) {
        return read(context, KEY_USAGE_STATE, UsageState.class, UsageState.UNKNOWN);
    }

    public static void setUsageState(@NonNull Context context, @NonNull UsageState state) {
        write(context, KEY_USAGE_STATE, state.name());
    }

    /** Sets the state and keeps the time it was set. */
    public static void markUsageState(@NonNull Context context, @NonNull UsageState state) {
        setUsageState(context, state);
        AppPrefs.putLong(KEY_USAGE_MARKED, System.currentTimeMillis());
    }

    /** The user granted MIUI's background window permission from the prompt. */
    public static void onBoosterPermissionGranted(@NonNull Context context) {
        ensurePrefs(context);
        AppPrefs.putLong(KEY_BOOSTER_GRANTED, System.currentTimeMillis());
    }

    /**
     * Brings the stored states in line with the permissions as they are now, off the main thread,
     * then calls back on the main thread.
     */
    public static void sync(@NonNull Context context, @NonNull Callback callback) {
        Context app = context.getApplicationContext();
        CommonUtils.runInBackground(() -> {
            reconcile(app);
            CommonUtils.runOnMainThread(callback::onFinished);
        });
    }

    /** A granted permission has no notification waiting; a revoked MIUI permission is no grant. */
    static void reconcile(@NonNull Context context) {
        if (OverlayPermission.canDrawOverlays(context)) {
            setOverlayState(context, OverlayState.UNKNOWN);
        }
        if (UsageAccess.isGranted(context)) {
            setUsageState(context, UsageState.UNKNOWN);
        }
        if (DeviceUtils.isXiaomiOverlayNeeded(context)) {
            ensurePrefs(context);
            AppPrefs.remove(KEY_BOOSTER_GRANTED);
        }
    }

    private static <E extends Enum<E>> E read(Context context, String key, Class<E> type, E fallback) {
        ensurePrefs(context);
        try {
            return Enum.valueOf(type, AppPrefs.getString(key, fallback.name()));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static void write(Context context, String key, String value) {
        ensurePrefs(context);
        AppPrefs.putString(key, value);
    }

    private static void ensurePrefs(Context context) {
        if (!AppPrefs.isInitialized()) {
            AppPrefs.initialize(context);
        }
    }

    /** The daily reminder. */
    public static final class ReminderWorker extends Worker {
        public ReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            Context context = getApplicationContext();
            reconcile(context);
            boolean missing = !OverlayPermission.canDrawOverlays(context) || !UsageAccess.isGranted(context);
            if (missing) {
                // The running service posts the permission notification from its periodic check.
                ServiceController.checkAndStartService(context, false, false);
            }
            return Result.success();
        }
    }
}
