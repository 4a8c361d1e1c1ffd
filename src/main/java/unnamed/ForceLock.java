package unnamed;

/**
 * A lock asked for explicitly (a lock screen was left without unlocking while its app stayed in
 * front): the lock service shows the next lock even where its usual rules would skip it, until
 * the next unlock clears the request.
 */
public final class ForceLock {
    private static volatile boolean requested = false;

    private ForceLock() {
    }

    public static void request() {
        requested = true;
    }

    public static boolean isRequested() {
        return requested;
    }

    public static void clear() {
        requested = false;
    }
}
