// Stand-in for Fabric's Crashlytics (legacy crash reporting), which is not served: a logged
// exception goes to the crash reports of the analytics stand-in (ErrorReporter).
package com.crashlytics.android;

import com.syvano.analytics.ErrorReporter;

public final class Crashlytics {
    private Crashlytics() {
    }

    /** Records a non-fatal exception. */
    public static void logException(Throwable throwable) {
        ErrorReporter.report(throwable);
    }
}
