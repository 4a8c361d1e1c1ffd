package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The debug panel's switches (show_ads, test_ads, remote_config, premium), kept in the panel's own
 * preferences, plus the panel's extra rows and its password.
 * <p>
 * The purchase-related switches (premium, show_ads) are locked outside a debug build, so the panel
 * of a release build can't change them. The password is whatever the app sets; unset it is a random
 * value nobody knows, so the panel's settings stay hidden.
 */
public final class DebugSettings {
    public static final String PREFERENCES = "com.example.analyticsmodule.debug_preferences";
    public static final String SHOW_ADS = "show_ads";
    public static final String TEST_ADS = "test_ads";
    public static final String REMOTE_CONFIG = "remote_config";
    public static final String PREMIUM = "premium";

    /** Extra rows the app adds to the panel, shown in this order. */
    public static final List<DebugPanelItem> extraItems = new CopyOnWriteArrayList<>();
    /** The panel's password (see the class comment). */
    @NonNull
    public static String password = UUID.randomUUID().toString();

    private static final Set<String> lockedTags = Collections.synchronizedSet(new HashSet<>());

    private DebugSettings() {
    }

    /** The stored value of the switch; show_ads and remote_config are on until switched off. */
    public static boolean isEnabled(@NonNull String tag) {
        SharedPreferences prefs = preferences();
        return prefs != null ? prefs.getBoolean(tag, defaultOf(tag)) : defaultOf(tag);
    }

    /** Stores a switch the user turned and tells the panel state's listeners; a locked switch keeps its value. */
    public static void setEnabled(@Nullable DebugPanelState state, @NonNull String tag, boolean enabled) {
        if (isLocked(tag)) {
            AppLogger.warn("DebugSettings", "Switch " + tag + " is locked, not changed.");
            return;
        }
        SharedPreferences prefs = preferences();
        if (prefs != null) prefs.edit().putBoolean(tag, enabled).apply();
        if (state != null) state.onSettingChanged(tag, enabled);
    }

    /** A locked switch shows its value greyed out and can't be changed from the panel. */
    public static boolean isLocked(@NonNull String tag) {
        if (lockedTags.contains(tag)) return true;
        return !CommonUtils.isDebugBuild() && (PREMIUM.equals(tag) || SHOW_ADS.equals(tag));
    }

    /** The app locks a switch (e.g. one its remote configuration decides). */
    public static void lock(@NonNull String tag) {
        lockedTags.add(tag);
    }

    public static void addItem(@NonNull DebugPanelItem item) {
        extraItems.add(item);
    }

    private static boolean defaultOf(String tag) {
        return SHOW_ADS.equals(tag) || REMOTE_CONFIG.equals(tag);
    }

    @Nullable
    private static SharedPreferences preferences() {
        Context context = AppPrefs.getContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
