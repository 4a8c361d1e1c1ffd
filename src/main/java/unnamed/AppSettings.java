package unnamed;

/**
 * Typed access to the app's settings, stored through {@link AppPrefs}.
 */
public final class AppSettings {
    private static final String KEY_PIN = "pin";
    private static final String KEY_RANDOM_KEYBOARD = "random_keyboard";

    /** Stored PIN value meaning that no PIN was set. */
    public static final String NO_PIN = "0";

    private AppSettings() {
    }

    /** The stored PIN, or "0" when none was set. */
    public static String getPin() {
        return AppPrefs.getString(KEY_PIN, NO_PIN);
    }

    /** Whether the PIN keypad shows its digits in a new random order each time. */
    public static boolean isRandomKeyboardEnabled() {
        return AppPrefs.getBoolean(KEY_RANDOM_KEYBOARD, false);
    }
}
