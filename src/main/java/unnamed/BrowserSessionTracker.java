package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.syvano.analytics.Analytics;

/**
 * One private browser session, from the browser screen's creation to its destruction. Closing a
 * session clears the browser data; a session the process did not live to close (killed, crashed)
 * is still marked open in the settings, and its data is cleared when the next one starts.
 * Main thread.
 */
public final class BrowserSessionTracker {
    private static long startedAt = 0L;

    private BrowserSessionTracker() {
    }

    public static void start() {
        Context context = AppPrefs.getContext();
        if (AppSettings.isPrivateBrowserSessionOpen() && context != null) {
            BrowserDataCleaner.clear(context);
        }
        AppSettings.setPrivateBrowserSessionOpen(true);
        startedAt = SystemClock.elapsedRealtime();
    }

    /** Ends the session: its data is cleared and its length reported. */
    public static void stop() {
        Context context = AppPrefs.getContext();
        if (context != null) {
            BrowserDataCleaner.clear(context);
            if (startedAt != 0L) {
                long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000L;
                Analytics.event(context, "private_browser_session_end").param("seconds", seconds).send();
            }
        }
        AppSettings.setPrivateBrowserSessionOpen(false);
        startedAt = 0L;
    }
}
