package tracking;

import com.syvano.analytics.Analytics;

import events.LockEvent;
import unnamed.AppPrefs;
import unnamed.LockLogTags;

/** Sends the lock screen's analytics events. */
public final class EventLogger {
    /** The event of a wrong pattern or PIN on the overlay lock screen. */
    public static final String CATEGORY = LockLogTags.DEFAULT_EVENT;

    private EventLogger() {
    }

    public static void logEvent(LockEvent event, String category) {
        Analytics.event(AppPrefs.getContext(), category).param("event", event.name().toLowerCase()).send();
    }
}
