package unnamed;

import android.util.Log;

/**
 * Reports broken expectations (for example wrong view attributes) without stopping the app: the
 * message parts are joined and logged as an error with the caller's stack trace.
 */
public final class Preconditions {
    private static final String TAG = "Preconditions";

    private Preconditions() {
    }

    /** Logs {@code parts} joined without separators, e.g. ("Gaps: ", 3) gives "Gaps: 3". */
    public static void reportError(Object... parts) {
        StringBuilder message = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                message.append(part);
            }
        }
        String text = message.toString();
        Log.e(TAG, text, new IllegalStateException(text));
    }

    /** A broken expectation told in one message: logged like {@link #reportError}. */
    public static void fail(String message) {
        reportError(message);
    }
}
