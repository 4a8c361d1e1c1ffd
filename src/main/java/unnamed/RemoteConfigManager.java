package unnamed;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import bg.PreferenceKeys;

/**
 * The app's configuration that the maker's config server may change: the switchable features
 * (AppClass.getFeature, stored as "feature.KEY", on by default) and the screen experiments
 * (ExperimentFlags, stored as "experiment.NAME", off by default), kept in the app's preferences.
 * No config server is reachable from here, so {@link #update()} changes nothing: every key keeps its
 * stored value or its default.
 */
public final class RemoteConfigManager {
    private static final String FEATURE = "feature.";
    private static final String EXPERIMENT = "experiment.";
    /** Long: when update() last asked for new values. */
    private static final String KEY_LAST_UPDATE = "remote_config_last_update";

    /** The configuration keys the app reads, with their defaults. */
    private static final Map<String, Boolean> DEFAULTS = new TreeMap<>();

    static {
        DEFAULTS.put(FEATURE + "banner_ads", true);
        DEFAULTS.put(FEATURE + PreferenceKeys.privateBrowser(), true);
        DEFAULTS.put(FEATURE + PreferenceKeys.permissionless(), true);
        DEFAULTS.put(EXPERIMENT + "rocket_layout", false);
        DEFAULTS.put(EXPERIMENT + "getPremiumTextView", false);
        DEFAULTS.put(EXPERIMENT + "closeImageView", false);
    }

    /**
     * Every configuration value by key: the keys the app reads, and any other feature or
     * experiment key stored, each with its stored value, else its default.
     */
    @NonNull
    public Map<String, AdConfigValue> getAll() {
        Map<String, AdConfigValue> values = new TreeMap<>();
        for (Map.Entry<String, Boolean> entry : DEFAULTS.entrySet()) {
            values.put(entry.getKey(), new AdConfigValue(String.valueOf(entry.getValue())));
        }
        if (AppPrefs.isInitialized()) {
            for (Map.Entry<String, ?> stored : AppPrefs.getPreferences().getAll().entrySet()) {
                String key = stored.getKey();
                if (key.startsWith(FEATURE) || key.startsWith(EXPERIMENT)) {
                    values.put(key, new AdConfigValue(String.valueOf(stored.getValue())));
                }
            }
        }
        return values;
    }

    /**
     * Asks the config server for new values. None is reachable here: the attempt is noted and the
     * values stay as they are.
     */
    public void update() {
        AppLogger.info("AL-RemoteConfig", "No config server is reachable; the configuration stays as stored.");
        if (AppPrefs.isInitialized()) {
            AppPrefs.putLong(KEY_LAST_UPDATE, System.currentTimeMillis());
        }
    }
}
