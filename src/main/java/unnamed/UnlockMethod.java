package unnamed;

/**
 * How the user unlocked (or is trying to unlock) a lock screen, as reported in analytics.
 */
public enum UnlockMethod {
    NOT_INITIALIZED(""),
    PIN_VIEW("pin"),
    PATTERN_VIEW("pattern"),
    FINGERPRINT("fingerprint");

    private final String analyticsName;

    UnlockMethod(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    /** Whether a method has been recorded. */
    public boolean isSet() {
        return this != NOT_INITIALIZED;
    }

    /** The "type" value of the unlock analytics event. */
    public String getAnalyticsName() {
        return analyticsName;
    }

    /** Whether a method has been recorded (so an unlock event can name it). */
    public boolean isTrackable() {
        return isSet();
    }

    /** The "lock_type" value of the lock screen's pass event. */
    public String getTypeName() {
        return getAnalyticsName();
    }
}
