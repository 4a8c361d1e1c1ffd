package tracking;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.engine.api.APIBroadcast;
import com.syvano.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import listitems.AppItem;
import loader.AppListLoader;
import unnamed.AppPrefs;
import unnamed.AppSettings;

/**
 * What the user does with the app list, and what the list shows: the apps found by
 * {@link AppListLoader}, which of them are locked (kept by AppSettings), which were locked last,
 * and the analytics of these actions.
 */
public final class ActionTracker {
    /** Packages locked last, most recent first, one per line. */
    private static final String KEY_RECENTLY_LOCKED = "recently_locked_apps";
    private static final int MAX_RECENTLY_LOCKED = 10;
    /** Suffix of the preference that holds the lock of a row without a package (by its key). */
    private static final String LOCKED_SUFFIX = "_locked";

    private static final Object recentLock = new Object();

    /** The launchable apps, sorted by label; null until the first load. */
    @Nullable
    private static volatile List<AppItem> allApps;
    /** The rows of the system section (parts of the system that can be locked). */
    @NonNull
    private static volatile List<AppItem> systemApps = Collections.emptyList();

    private ActionTracker() {
    }

    // ---- The app catalogue --------------------------------------------------------------------

    /** Keeps the result of a load of the installed apps. */
    public static void setApps(@NonNull List<AppItem> apps, @NonNull List<AppItem> system) {
        systemApps = Collections.unmodifiableList(new ArrayList<>(system));
        allApps = Collections.unmodifiableList(new ArrayList<>(apps));
    }

    /**
     * The launchable apps, sorted by label. Before the first load has finished, a call off the main
     * thread loads them now; on the main thread it then gives an empty list.
     */
    @NonNull
    public static List<AppItem> getAllApps() {
        List<AppItem> apps = allApps;
        if (apps == null && Looper.myLooper() != Looper.getMainLooper() && AppPrefs.isInitialized()) {
            AppListLoader.ensureLoaded(AppPrefs.getContext());
            apps = allApps;
        }
        return apps != null ? apps : Collections.emptyList();
    }

    /** The rows of the system section. */
    @NonNull
    public static List<AppItem> getSystemApps() {
        getAllApps();
        return systemApps;
    }

    /**
     * The installed apps among the recommended packages that are not locked yet, in the order of
     * the app list.
     */
    @NonNull
    public static List<AppItem> filterRecommendedApps(@Nullable Collection<String> recommended) {
        List<AppItem> result = new ArrayList<>();
        if (recommended == null || recommended.isEmpty()) {
            return result;
        }
        // A copy: the caller's set may change while this runs.
        Collection<String> packages = new ArrayList<>(recommended);
        for (AppItem app : getAllApps()) {
            String packageName = app.getPackageName();
            if (packageName != null && packages.contains(packageName) && !AppSettings.isLocked(packageName)) {
                result.add(app);
            }
        }
        return result;
    }

    /** The installed apps that are locked and were locked last, most recent first. */
    @NonNull
    public static List<AppItem> getRecentlyLockedApps() {
        List<AppItem> result = new ArrayList<>();
        List<AppItem> apps = getAllApps();
        for (String packageName : readRecentlyLocked()) {
            if (!AppSettings.isLocked(packageName)) {
                continue;
            }
            for (AppItem app : apps) {
                if (packageName.equals(app.getPackageName())) {
                    result.add(app);
                    break;
                }
            }
        }
        return result;
    }

    // ---- Locks ------------------------------------------------------------------------------------

    /** The user tapped an app's row: its lock is turned over. */
    public static void trackAppTap(@NonNull String packageName) {
        boolean locked = !AppSettings.isLocked(packageName);
        AppSettings.setLocked(packageName, locked);
        if (locked) {
            addRecentlyLocked(Collections.singletonList(packageName));
        } else {
            removeRecentlyLocked(packageName);
        }
        onLocksChanged(locked ? "locked" : "unlocked", 1);
    }

    /** The lock of a row that stands for no package, kept under its key. */
    public static boolean isAppLocked(@Nullable String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return AppPrefs.getBoolean(key + LOCKED_SUFFIX, defaultValue);
    }

    /** The user tapped a row without a package: its lock is turned over; gives the new state. */
    public static boolean onAppSelected(@Nullable String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean locked = !isAppLocked(key, false);
        AppPrefs.putBoolean(key + LOCKED_SUFFIX, locked);
        onLocksChanged(locked ? "locked" : "unlocked", 1);
        return locked;
    }

    // ---- Analytics ---------------------------------------------------------------------------------

    /** Whether the user agreed to analytics, so screens may report their views. */
    public static boolean isTrackingEnabled() {
        return AppPrefs.isInitialized() && Analytics.hasUserConsent(AppPrefs.getContext());
    }

    // ---- Helpers -----------------------------------------------------------------------------------

    private static void onLocksChanged(String state, int count) {
        if (!AppPrefs.isInitialized()) {
            return;
        }
        Context context = AppPrefs.getContext();
        Analytics.event(context, "app_list_lock").param("state", state).param("count", count).send();
        APIBroadcast.sendUpdate(context);
    }

    @NonNull
    private static List<String> readRecentlyLocked() {
        String stored = AppPrefs.getString(KEY_RECENTLY_LOCKED, "");
        List<String> packages = new ArrayList<>();
        for (String packageName : stored.split("\n")) {
            if (!packageName.isEmpty()) {
                packages.add(packageName);
            }
        }
        return packages;
    }

    private static void addRecentlyLocked(List<String> packageNames) {
        synchronized (recentLock) {
            List<String> packages = readRecentlyLocked();
            for (String packageName : packageNames) {
                packages.remove(packageName);
                packages.add(0, packageName);
            }
            writeRecentlyLocked(packages);
        }
    }

    private static void removeRecentlyLocked(String packageName) {
        synchronized (recentLock) {
            List<String> packages = readRecentlyLocked();
            if (packages.remove(packageName)) {
                writeRecentlyLocked(packages);
            }
        }
    }

    private static void writeRecentlyLocked(List<String> packages) {
        List<String> kept = packages.size() > MAX_RECENTLY_LOCKED ? packages.subList(0, MAX_RECENTLY_LOCKED) : packages;
        AppPrefs.putString(KEY_RECENTLY_LOCKED, TextUtils.join("\n", kept));
    }

    // ---- Boosts --------------------------------------------------------------------------

    /** Prefix of the time (ms) each boost type ("cpu", "battery", "ram") was last run. */
    private static final String KEY_BOOST_TIME_PREFIX = "boost_time_";
    /** A boost that ran this recently is not offered again. */
    private static final long BOOST_REST_MS = 60L * 60L * 1000L;
    /** Apps used this recently count as running on the battery. */
    private static final long BATTERY_WINDOW_MS = 24L * 60L * 60L * 1000L;

    /** A boost of the type ("cpu", "battery" or "ram") was run now. */
    public static void trackBoost(@NonNull String type) {
        if (AppPrefs.isInitialized()) {
            AppPrefs.putLong(KEY_BOOST_TIME_PREFIX + type, System.currentTimeMillis());
            Analytics.event(AppPrefs.getContext(), "boost_run").param("type", type).send();
        }
    }

    /** The boost types that ran within the last hour, so result screens do not offer them again. */
    @NonNull
    public static Set<String> getDisabledBoosts() {
        Set<String> disabled = new HashSet<>();
        if (!AppPrefs.isInitialized()) {
            return disabled;
        }
        long now = System.currentTimeMillis();
        for (String type : new String[]{"cpu", "battery", "ram"}) {
            long last = AppPrefs.getLong(KEY_BOOST_TIME_PREFIX + type, 0L);
            if (last > 0L && now - last < BOOST_REST_MS && now >= last) {
                disabled.add(type);
            }
        }
        return disabled;
    }

    /**
     * The other apps that ran in the foreground during the last day (from the usage statistics the
     * lock needs anyway); empty without usage access.
     */
    @NonNull
    public static List<String> getBatteryApps() {
        List<String> packages = new ArrayList<>();
        if (!AppPrefs.isInitialized()) {
            return packages;
        }
        Context context = AppPrefs.getContext();
        UsageStatsManager manager =
                (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return packages;
        }
        long now = System.currentTimeMillis();
        List<UsageStats> stats;
        try {
            stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - BATTERY_WINDOW_MS, now);
        } catch (SecurityException e) {
            return packages;
        }
        if (stats == null) {
            return packages;
        }
        for (UsageStats usage : stats) {
            String packageName = usage.getPackageName();
            if (usage.getTotalTimeInForeground() > 0 && usage.getLastTimeUsed() >= now - BATTERY_WINDOW_MS
                    && !context.getPackageName().equals(packageName) && !packages.contains(packageName)) {
                packages.add(packageName);
            }
        }
        return packages;
    }

    // ---- Consent screen (PrivacyPolicyFragment, prefs) ------------------------------------------
    private static final String KEY_CONSENT_POPUP_PASSED = "consent_popup_passed";
    private static final String KEY_PROMINENT_DISCLOSURE_PASSED = "prominent_disclosure_passed";

    /** Whether the user went past the consent popup to the data disclosure (the screen then opens there). */
    public static boolean isConsentPopupPassed() {
        return AppPrefs.getBoolean(KEY_CONSENT_POPUP_PASSED, false);
    }

    public static void markConsentPopupPassed() {
        AppPrefs.putBoolean(KEY_CONSENT_POPUP_PASSED, true);
    }

    /** Records whether the user accepted the data disclosure. */
    public static void setProminentDisclosurePassed(boolean passed) {
        AppPrefs.putBoolean(KEY_PROMINENT_DISCLOSURE_PASSED, passed);
    }
}
