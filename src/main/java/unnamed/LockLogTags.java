package unnamed;

/**
 * Fixed values of the lock screen's log lines and analytics events.
 */
public final class LockLogTags {
    /** The "last launched" part of a remove-view log line when the caller names no package. */
    public static final String DEFAULT_SOURCE = "none";
    /** The analytics event of a wrong pattern or PIN on the overlay lock screen. */
    public static final String DEFAULT_EVENT = "lock_screen_wrong_attempt";

    private LockLogTags() {
    }
}
