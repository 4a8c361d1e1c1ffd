package utils;

import androidx.annotation.Nullable;

import unnamed.AppLogger;

/** The core fragments' log, under the name they use; the log is {@link AppLogger}'s. */
public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String message) {
        AppLogger.info(tag, message);
    }

    public static void warn(String tag, String message) {
        AppLogger.warn(tag, message);
    }

    public static void error(String tag, String message, @Nullable Throwable error) {
        AppLogger.error(tag, message, error);
    }
}
