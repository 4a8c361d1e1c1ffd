package unnamed;

import androidx.annotation.Nullable;

/**
 * When a lock screen was last left without an unlock (the user went home, or the device locked),
 * for the lock service's timing decisions:
 * <ul>
 * <li>a lock started before that moment is not restarted ({@link #shouldLock});</li>
 * <li>just after it, a stray resume of the app that was left does not count as opening it again
 * while home is still in front ({@link #shouldKeepHome}).</li>
 * </ul>
 * Times are wall-clock milliseconds, as UsageStats reports them.
 */
public final class UnlockTimeTracker {
    /** How long after leaving a lock a resume of the same app is taken for a stray one. */
    public static final long STRAY_RESUME_WINDOW_MS = 2000L;

    private long leaveTime = 0L;
    private String leftPackage = "";

    /** The lock of {@code packageName} was left at {@code time}. */
    public synchronized void record(@Nullable String packageName, long time) {
        leftPackage = packageName != null ? packageName : "";
        leaveTime = Math.max(leaveTime, time);
    }

    /** The current time, as a lock start to compare with {@link #shouldLock}. */
    public long now() {
        return System.currentTimeMillis();
    }

    /** Whether a lock started at {@code startTime} still stands: no lock was left since. */
    public synchronized boolean shouldLock(long startTime) {
        return startTime > leaveTime;
    }

    /**
     * Whether the foreground query should report home instead of the app it found: the app is a
     * lock candidate, it is the app whose lock was just left, home resumed and has not been
     * paused or stopped since, and the app's resume came within {@link #STRAY_RESUME_WINDOW_MS}
     * of leaving.
     */
    public synchronized boolean shouldKeepHome(@Nullable String foregroundPackage, boolean lockCandidate,
                                               long foregroundTime, long homeResumedTime, long homeLeftTime) {
        return lockCandidate
                && foregroundPackage != null && foregroundPackage.equals(leftPackage)
                && homeResumedTime > 0 && homeLeftTime < homeResumedTime
                && foregroundTime >= leaveTime && foregroundTime - leaveTime <= STRAY_RESUME_WINDOW_MS;
    }
}
