// Stand-in for the Embrace SDK's internal logger (io.embrace.android.embracesdk), which is not
// served: messages go to Logcat.
package io.embrace.android.embracesdk;

import android.util.Log;

final class EmbraceLogger {
    private static final String TAG = "Embrace";

    private EmbraceLogger() {
    }

    static void logDebug(String message) {
        Log.d(TAG, message);
    }

    static void logDebug(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }
}
