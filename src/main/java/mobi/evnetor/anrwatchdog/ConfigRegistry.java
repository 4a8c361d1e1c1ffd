package mobi.evnetor.anrwatchdog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import unnamed.AppPrefs;
import unnamed.CommonUtils;

/**
 * The ANR watchdog's registry: {@link #start} registers the watchdog's settings and has its remote
 * config checked in the background (RemoteConfigWorker); until then there are no settings.
 */
public final class ConfigRegistry {
    private static final String WORK_NAME = "anr_watchdog_remote_config";
    private static final ConfigRegistry instance = new ConfigRegistry();
    private static volatile WatchdogSettings settings;

    private ConfigRegistry() {
    }

    @NonNull
    public static ConfigRegistry getInstance() {
        return instance;
    }

    /** The settings of the started watchdog, or null before {@link #start}. */
    @Nullable
    public static WatchdogSettings getSettings() {
        return settings;
    }

    /** Hands the registry to the callback when it can start: the app's preferences are set up. */
    public void ifReady(@NonNull CommonUtils.Callback<ConfigRegistry> callback) {
        if (AppPrefs.isInitialized()) {
            callback.call(this);
        }
    }

    /** Registers the watchdog's settings and queues the check of its remote config (once at a time). */
    public void start() {
        Context context = AppPrefs.getContext();
        settings = WatchdogSettings.getInstance();
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.from(RemoteConfigWorker.class));
    }
}
