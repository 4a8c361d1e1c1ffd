package com.eldedex.applock.engine.lock.engine3;

import unnamed.CrashLogger;

/** The lock screens' lifecycle log lines, kept with the crash reports (see CrashLogger). */
public final class AdLogHelper {
    private AdLogHelper() {
    }

    public static void log(String tag, String message) {
        CrashLogger.log(tag + ": " + message);
    }
}
