package unnamed;

/**
 * A check that is due again some hours after it was last done (the premium state refresh of the
 * lock screen); the time is kept in the preferences.
 */
public final class DailyCheck {
    public static final DailyCheck INSTANCE = new DailyCheck(PrefKeys.LAST_PREMIUM_CHECK);

    private final String key;

    private DailyCheck(String key) {
        this.key = key;
    }

    /** Whether {@code hours} have passed since {@link #markDone()} (or it was never done). */
    public boolean isDue(int hours) {
        long last = AppPrefs.getLong(key, -1L);
        return last == -1L || System.currentTimeMillis() - last >= hours * 3_600_000L;
    }

    public void markDone() {
        AppPrefs.putLong(key, System.currentTimeMillis());
    }
}
