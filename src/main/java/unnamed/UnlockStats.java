package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.eldedex.applock.engine.lock.engine3.LockService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the unlocks of the lock screens: the last unlock (package and time) for this process,
 * and the number of unlocks of the current day, kept in the preferences.
 */
public final class UnlockStats {
    private static final String KEY_DAY = "unlock_stats_day";
    private static final String KEY_DAY_COUNT = "unlock_stats_day_count";

    private UnlockStats() {
    }

    /** A lock screen was unlocked just now, for the app in LastLockedPackage. */
    public static void onUnlocked() {
        LockService.lastUnlockedPackage = LastLockedPackage.value;
        LockService.lastUnlockTime = System.currentTimeMillis();
    }

    /** Adds the unlock to today's count (a new day starts from zero). */
    public static synchronized void recordUnlock(@NonNull Context context) {
        if (!AppPrefs.isInitialized()) {
            AppPrefs.initialize(context);
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        int count = today.equals(AppPrefs.getString(KEY_DAY, "")) ? AppPrefs.getInt(KEY_DAY_COUNT, 0) : 0;
        AppPrefs.putString(KEY_DAY, today);
        AppPrefs.putInt(KEY_DAY_COUNT, count + 1);
    }
}
