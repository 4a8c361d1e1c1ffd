package unnamed;

/**
 * When the relock countdown of unlocked apps started: each unlock starts it again, and the lock
 * service relocks by the lock frequency counted from there.
 */
public final class RelockManager {
    private static final String KEY_RELOCK_START = "relock_countdown_start";

    private RelockManager() {
    }

    /** Starts the relock countdown again from now. */
    public static void resume() {
        AppPrefs.putLong(KEY_RELOCK_START, System.currentTimeMillis());
    }

    /** When the relock countdown started, or 0 before the first unlock. */
    public static long getCountdownStart() {
        return AppPrefs.getLong(KEY_RELOCK_START, 0L);
    }
}
