package mobi.evnetor.anrwatchdog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.analytics.ErrorReporter;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppPrefs;
import unnamed.CommonUtils;

/**
 * The ANR watchdog and its settings, kept in the app's preferences: whether the watchdog is on, the
 * remote config it got (stored under {@link #KEY_REMOTE_CONFIG} by whatever fetches it; no fetch
 * reaches a server from here) and whether that config was checked.
 */
public final class WatchdogSettings {
    static final String KEY_ENABLED = "anr_watchdog_enabled";
    static final String KEY_REMOTE_CONFIG = "anr_watchdog_remote_config";
    static final String KEY_REMOTE_CONFIG_CHECKED = "anr_watchdog_remote_config_checked";

    /** The name of the watchdog's thread. */
    private static final String THREAD_NAME = "ANR-Watchdog";
    /** How long the main thread may take to run the watchdog's tick before it counts as not responding. */
    private static final long TIMEOUT_MS = 5_000L;
    private static final WatchdogSettings instance = new WatchdogSettings();

    private final Config config = new Config();
    private final RemoteConfig remoteConfig = new RemoteConfig();
    @Nullable
    private Thread watchdog;

    private WatchdogSettings() {
    }

    @NonNull
    public static WatchdogSettings getInstance() {
        return instance;
    }

    /** Hands the settings to the callback when they can be read: the app's preferences are set up. */
    public void ifReady(@NonNull CommonUtils.Callback<WatchdogSettings> callback) {
        if (AppPrefs.isInitialized()) {
            callback.call(this);
        }
    }

    /**
     * Attaches the watchdog to the activity, when it is switched on and none runs yet: a thread has the
     * activity's main thread run a tick every five seconds, and a tick still not run after them is
     * reported once as an ANR, with the main thread's stack. It ends when the activity finishes.
     */
    public synchronized void attach(@Nullable Activity activity) {
        if (activity == null || !config.isEnabled() || (watchdog != null && watchdog.isAlive())) {
            return;
        }
        WeakReference<Activity> attached = new WeakReference<>(activity);
        watchdog = new Thread(() -> watch(attached), THREAD_NAME);
        watchdog.setDaemon(true);
        watchdog.start();
    }

    private static void watch(@NonNull WeakReference<Activity> attached) {
        AtomicBoolean answered = new AtomicBoolean(true);
        boolean reported = false;
        while (true) {
            Activity activity = attached.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (answered.getAndSet(false)) {
                reported = false;
                activity.runOnUiThread(() -> answered.set(true));
            } else if (!reported) {
                reported = true;
                Throwable anr = new Throwable("ANR: the main thread did not respond for " + TIMEOUT_MS + " ms");
                anr.setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
                ErrorReporter.report(anr);
            }
            activity = null;
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @NonNull
    private static SharedPreferences preferences() {
        return AppPrefs.getPreferences();
    }

    @NonNull
    public Config getConfig() {
        return config;
    }

    @NonNull
    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /** Records that the remote config was checked (kept across starts). */
    public void setRemoteConfigChecked(boolean checked) {
        preferences().edit().putBoolean(KEY_REMOTE_CONFIG_CHECKED, checked).apply();
    }

    /** The local switch of the watchdog (on unless turned off). */
    public final class Config {
        public boolean isEnabled() {
            return preferences().getBoolean(KEY_ENABLED, true);
        }
    }

    /** The state of the watchdog's remote config. */
    public final class RemoteConfig {
        /** Whether a check of the remote config was done already. */
        public boolean isCompleted() {
            return preferences().getBoolean(KEY_REMOTE_CONFIG_CHECKED, false);
        }

        /** Whether a remote config is stored. */
        public boolean isReady() {
            return preferences().contains(KEY_REMOTE_CONFIG);
        }

        /** Blocks until a remote config is stored (at once if one is); interrupting ends the wait. */
        public void awaitReady() throws InterruptedException {
            CountDownLatch stored = new CountDownLatch(1);
            SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
                if (KEY_REMOTE_CONFIG.equals(key) && prefs.contains(KEY_REMOTE_CONFIG)) {
                    stored.countDown();
                }
            };
            SharedPreferences preferences = preferences();
            preferences.registerOnSharedPreferenceChangeListener(listener);
            try {
                if (!isReady()) {
                    stored.await();
                }
            } finally {
                preferences.unregisterOnSharedPreferenceChangeListener(listener);
            }
        }
    }
}
