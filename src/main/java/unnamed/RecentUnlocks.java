package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The apps unlocked last, most recent first. {@link #defaultList} is the app's own list; it is
 * kept in the preferences so it survives a restart.
 */
public final class RecentUnlocks {
    /** How many packages a list keeps. */
    public static final int MAX_SIZE = 10;
    private static final String KEY_RECENT_UNLOCKS = "recent_unlocks";

    public static final List<String> defaultList = new CopyOnWriteArrayList<>(load());

    private RecentUnlocks() {
    }

    /** Moves (or adds) the package to the front of the list; an empty name is not kept. */
    public static void add(String packageName, @NonNull List<String> list) {
        if (packageName == null || packageName.isEmpty() || "empty".equals(packageName)) {
            return;
        }
        synchronized (list) {
            list.remove(packageName);
            list.add(0, packageName);
            while (list.size() > MAX_SIZE) {
                list.remove(list.size() - 1);
            }
        }
        if (list == defaultList && AppPrefs.isInitialized()) {
            AppPrefs.putString(KEY_RECENT_UNLOCKS, android.text.TextUtils.join(",", list));
        }
    }

    private static List<String> load() {
        List<String> packages = new ArrayList<>();
        if (!AppPrefs.isInitialized()) {
            return packages;
        }
        for (String name : AppPrefs.getString(KEY_RECENT_UNLOCKS, "").split(",")) {
            if (!name.isEmpty() && packages.size() < MAX_SIZE) {
                packages.add(name);
            }
        }
        return packages;
    }
}
