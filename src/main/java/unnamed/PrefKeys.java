package unnamed;

/**
 * Preference keys read directly through AppPrefs by more than one class.
 */
public final class PrefKeys {
    /** When the lock screen last refreshed the premium state; -1 when never. */
    public static final String LAST_PREMIUM_CHECK = "last_premium_check";

    private PrefKeys() {
    }
}
