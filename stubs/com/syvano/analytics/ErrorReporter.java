// Stand-in for the maker's crash and error reporting SDK (com.syvano.analytics), which can't be
// had: reports are kept in a bounded in-memory log and written to Logcat instead of being sent.
package com.syvano.analytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final int MAX_REPORTS = 100;
    private static final Deque<Throwable> reports = new ArrayDeque<>();

    private ErrorReporter() {
    }

    /** Records a non-fatal error. */
    public static void report(Throwable error) {
        synchronized (reports) {
            if (reports.size() == MAX_REPORTS) {
                reports.removeFirst();
            }
            reports.addLast(error);
        }
        Log.w(TAG, "non-fatal", error);
    }

    /** The errors reported so far in this process, oldest first (at most the last 100). */
    public static List<Throwable> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}
