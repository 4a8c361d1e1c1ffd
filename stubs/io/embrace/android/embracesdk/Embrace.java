// Stand-in for the Embrace SDK's entry point (io.embrace.android.embracesdk), which is not served:
// no session server is reachable, so the start of its session is noted in Logcat only.
package io.embrace.android.embracesdk;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class Embrace {
    private static final Embrace instance = new Embrace();
    private WeakReference<Context> startedFor = new WeakReference<>(null);

    private Embrace() {
    }

    public static Embrace getInstance() {
        return instance;
    }

    /** Starts the SDK for the app: its session begins; a second start in the same app does nothing. */
    public synchronized void start(Context context) {
        Context app = context.getApplicationContext();
        if (startedFor.get() == app) {
            return;
        }
        startedFor = new WeakReference<>(app);
        EmbraceLogger.logDebug("started: session of " + app.getPackageName() + " begins");
    }
}
