package mobi.evnetor.anrwatchdog;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

/**
 * The ANR watchdog's settings, kept in the app's preferences: whether the watchdog is on, the remote
 * config it got (stored under {@link #KEY_REMOTE_CONFIG} by whatever fetches it; no fetch reaches a
 * server from here) and whether that config was checked.
 */
public final class WatchdogSettings {
    static final String KEY_ENABLED = "anr_watchdog_enabled";
    static final String KEY_REMOTE_CONFIG = "anr_watchdog_remote_config";
    static final String KEY_REMOTE_CONFIG_CHECKED = "anr_watchdog_remote_config_checked";

    private final SharedPreferences preferences;
    private final Config config = new Config();
    private final RemoteConfig remoteConfig = new RemoteConfig();

    WatchdogSettings(@NonNull SharedPreferences preferences) {
        this.preferences = preferences;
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
        preferences.edit().putBoolean(KEY_REMOTE_CONFIG_CHECKED, checked).apply();
    }

    /** The local switch of the watchdog (on unless turned off). */
    public final class Config {
        public boolean isEnabled() {
            return preferences.getBoolean(KEY_ENABLED, true);
        }
    }

    /** The state of the watchdog's remote config. */
    public final class RemoteConfig {
        /** Whether a check of the remote config was done already. */
        public boolean isCompleted() {
            return preferences.getBoolean(KEY_REMOTE_CONFIG_CHECKED, false);
        }

        /** Whether a remote config is stored. */
        public boolean isReady() {
            return preferences.contains(KEY_REMOTE_CONFIG);
        }

        /** Blocks until a remote config is stored (at once if one is); interrupting ends the wait. */
        public void awaitReady() throws InterruptedException {
            CountDownLatch stored = new CountDownLatch(1);
            SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
                if (KEY_REMOTE_CONFIG.equals(key) && prefs.contains(KEY_REMOTE_CONFIG)) {
                    stored.countDown();
                }
            };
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
