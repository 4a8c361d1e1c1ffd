package unnamed;

import android.util.Log;

import com.syvano.analytics.ErrorReporter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Breadcrumbs and non-fatal errors for crash reports: the last messages are kept in memory (and
 * written to Logcat) so a report can show what led to it; errors go to the error reporter.
 */
public final class CrashLogger {
    private static final String TAG = "CrashLogger";
    private static final int MAX_BREADCRUMBS = 200;
    private static final Deque<String> breadcrumbs = new ArrayDeque<>();

    private CrashLogger() {
    }

    /** Adds a breadcrumb. */
    public static void log(String message) {
        synchronized (breadcrumbs) {
            if (breadcrumbs.size() == MAX_BREADCRUMBS) {
                breadcrumbs.removeFirst();
            }
            breadcrumbs.addLast(System.currentTimeMillis() + " " + message);
        }
        Log.d(TAG, message);
    }

    /** Reports a caught error as non-fatal, with a breadcrumb naming it. */
    public static void recordException(Throwable error) {
        log("Non-fatal: " + error);
        ErrorReporter.report(error);
    }

    /** The breadcrumbs kept so far, oldest first. */
    public static List<String> getBreadcrumbs() {
        synchronized (breadcrumbs) {
            return new ArrayList<>(breadcrumbs);
        }
    }
}
