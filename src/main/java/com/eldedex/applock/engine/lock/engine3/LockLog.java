package com.eldedex.applock.engine.lock.engine3;

import unnamed.AppLogger;

/** Log lines of the lock screens (see AppLogger). */
public final class LockLog {
    private LockLog() {
    }

    public static void info(String tag, String message) {
        AppLogger.info(tag, message);
    }

    public static void debug(String tag, String message) {
        AppLogger.debug(tag, message);
    }
}
