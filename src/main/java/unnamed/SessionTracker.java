package unnamed;

import android.content.Context;

import com.syvano.analytics.Analytics;

/**
 * Counts app sessions (fresh starts from the launcher) and reports each start to analytics with
 * its number and the time since the previous session.
 */
public final class SessionTracker {
    private static final String KEY_SESSION_COUNT = "session_count";
    private static final String KEY_SESSION_START = "session_start_time";
    private static final SessionTracker INSTANCE = new SessionTracker();

    private SessionTracker() {
    }

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startSession() {
        if (!AppPrefs.isInitialized()) return;
        long now = System.currentTimeMillis();
        long previous = AppPrefs.getLong(KEY_SESSION_START, 0L);
        int count = AppPrefs.getInt(KEY_SESSION_COUNT, 0) + 1;
        AppPrefs.putInt(KEY_SESSION_COUNT, count);
        AppPrefs.putLong(KEY_SESSION_START, now);

        Context context = AppPrefs.getContext();
        Analytics.Event event = Analytics.event(context, "session_start").param("number", count);
        if (previous > 0) event.param("since_last_ms", now - previous);
        event.send();
    }

    private static final String KEY_LAST_ACTIVE = "session_last_active_time";
    /** Away longer than this, a screen's resume starts a new session. */
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;

    /**
     * A main screen was resumed: when the app was away for more than 30 minutes since it was
     * last active, a new session starts.
     */
    public synchronized void onResume() {
        if (!AppPrefs.isInitialized()) return;
        long now = System.currentTimeMillis();
        long lastActive = AppPrefs.getLong(KEY_LAST_ACTIVE, 0L);
        AppPrefs.putLong(KEY_LAST_ACTIVE, now);
        if (lastActive > 0 && now - lastActive > SESSION_TIMEOUT_MS) {
            this.startSession();
        }
    }
}
