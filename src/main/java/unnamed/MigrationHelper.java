package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The locked-app selection was once kept in the preferences (a string set of packages); it now
 * lives in the database's apps table. This tells whether such an earlier selection is still
 * waiting to be moved, hands it out and forgets it once moved (see {@link PackageSelectionTask}).
 */
public final class MigrationHelper {
    /** String set of the packages locked before the apps table held them. */
    private static final String KEY_LEGACY_LOCKED_APPS = "locked_apps";

    private MigrationHelper() {
    }

    public static boolean isMigrationNeeded(@NonNull Application application) {
        return !prefs(application).getStringSet(KEY_LEGACY_LOCKED_APPS, Collections.emptySet()).isEmpty();
    }

    /** The packages of the earlier selection (empty when there is none). */
    @NonNull
    static Set<String> getLegacyLockedPackages(@NonNull Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY_LEGACY_LOCKED_APPS, Collections.emptySet()));
    }

    /** The earlier selection was moved: it is dropped from the preferences. */
    static void markMigrated(@NonNull Context context) {
        prefs(context).edit().remove(KEY_LEGACY_LOCKED_APPS).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
