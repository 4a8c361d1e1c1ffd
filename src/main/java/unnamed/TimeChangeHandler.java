package unnamed;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.eldedex.applock.AppClass;

/**
 * Notices changes of the device clock. The relock countdown of unlocked apps is counted on the
 * wall clock, so after the clock was set (by hand or by the network) the countdown starts again
 * from now: setting the clock forward or back does not shorten it.
 */
public final class TimeChangeHandler {
    /** Drift between the wall clock and the uptime clock that counts as a clock change. */
    public static final long TOLERANCE_MS = 60_000L;
    private static final String KEY_WALL = "time_check_wall";
    private static final String KEY_ELAPSED = "time_check_elapsed";

    private static TimeChangeHandler instance;

    private final AppClass application;

    private TimeChangeHandler(@NonNull AppClass application) {
        this.application = application;
    }

    @NonNull
    public static synchronized TimeChangeHandler getInstance(@NonNull AppClass application) {
        if (instance == null) {
            instance = new TimeChangeHandler(application);
        }
        return instance;
    }

    /** Compares both clocks with the last check and restarts the relock countdown on a jump. */
    public synchronized void onTimeChanged() {
        if (!AppPrefs.isInitialized()) {
            AppPrefs.initialize(application);
        }
        long wall = System.currentTimeMillis();
        long elapsed = SystemClock.elapsedRealtime();
        long lastWall = AppPrefs.getLong(KEY_WALL, -1L);
        long lastElapsed = AppPrefs.getLong(KEY_ELAPSED, -1L);
        // A smaller uptime means a reboot happened since, which says nothing about the clock.
        if (lastWall >= 0 && lastElapsed >= 0 && elapsed >= lastElapsed) {
            long drift = (wall - lastWall) - (elapsed - lastElapsed);
            if (Math.abs(drift) > TOLERANCE_MS) {
                CrashLogger.log("Clock changed by " + drift + " ms, relock countdown restarted.");
                RelockManager.resume();
            }
        }
        AppPrefs.putLong(KEY_WALL, wall);
        AppPrefs.putLong(KEY_ELAPSED, elapsed);
    }
}
