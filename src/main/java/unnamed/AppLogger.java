package unnamed;

import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Tagged log output to Logcat.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    /** Debug output with the error that caused it. */
    public static void d(String tag, String message, @Nullable Throwable error) {
        Log.d(tag, message, error);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, @Nullable Throwable error) {
        Log.w(tag, message, error);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, @Nullable Throwable error) {
        Log.e(tag, message, error);
    }
}
