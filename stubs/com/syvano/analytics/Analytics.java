// Stand-in for the maker's analytics SDK (com.syvano.analytics), which can't be had: events are
// kept in a bounded in-memory log and written to Logcat instead of being sent to a server.
package com.syvano.analytics;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class Analytics {
    private static final String TAG = "Analytics";
    private static final int MAX_EVENTS = 200;
    private static final Deque<Event> sentEvents = new ArrayDeque<>();

    private Analytics() {
    }

    /** Starts an event with the given name; nothing is recorded until {@link Event#send()}. */
    public static Event event(Context context, String name) {
        return new Event(name);
    }

    /** Starts an event with the given name (see {@link #event}). */
    public static Event createEvent(Context context, String name) {
        return event(context, name);
    }

    /** The events sent so far in this process, oldest first (at most the last 200). */
    public static List<Event> getSentEvents() {
        synchronized (sentEvents) {
            return new ArrayList<>(sentEvents);
        }
    }

    public static final class Event {
        private final String name;
        private final Bundle params = new Bundle();

        private Event(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Bundle getParams() {
            return params;
        }

        public Event param(String key, Object value) {
            params.putString(key, String.valueOf(value));
            return this;
        }

        /** The same as {@link #param}. */
        public Event put(String key, Object value) {
            return param(key, value);
        }

        public void send() {
            synchronized (sentEvents) {
                if (sentEvents.size() == MAX_EVENTS) {
                    sentEvents.removeFirst();
                }
                sentEvents.addLast(this);
            }
            Log.i(TAG, name + " " + params);
        }
    }

    /**
     * Records whether the user agreed to analytics collection (the setup wizard's consent step);
     * kept in the stand-in's own preferences.
     */
    public static void setUserConsent(Context context, boolean granted) {
        context.getSharedPreferences("analytics", Context.MODE_PRIVATE).edit()
                .putBoolean("user_consent", granted).apply();
    }

    /**
     * Sends the screen_view event for a screen; spontaneous is false when another screen sent the
     * user here, and the caller then also sends a screen + "_view" event with the source.
     */
    public static void screenView(Context context, String screen, boolean spontaneous) {
        Event view = event(context, "screen_view");
        view.param("screen", screen).param("spontaneous", spontaneous).send();
    }


    /**
     * Sets a user property (e.g. whether a permission is granted); the stand-in keeps it in its
     * own preferences and writes it to Logcat.
     */
    public static void setUserProperty(Context context, String key, Object value) {
        context.getSharedPreferences("analytics", Context.MODE_PRIVATE).edit()
                .putString("user_property." + key, String.valueOf(value)).apply();
        Log.i(TAG, "user property " + key + " = " + value);
    }

    /** Whether the user agreed to analytics collection (see {@link #setUserConsent}). */
    public static boolean hasUserConsent(Context context) {
        return context.getSharedPreferences("analytics", Context.MODE_PRIVATE).getBoolean("user_consent", false);
    }


    private static volatile Session session;

    /** True once {@link #initialize} ran in this process. */
    public static boolean isInitialized() {
        return session != null;
    }

    /**
     * Sets the SDK up for the app (event name prefix and install source); it records events once
     * the returned session is started.
     */
    public static Session initialize(Application application, String eventPrefix, String utmSource) {
        Session created = new Session(eventPrefix, utmSource);
        session = created;
        return created;
    }

    /**
     * Hands the install referrer broadcast to the SDK: keeps the referrer text in the stand-in's own
     * preferences (key "install_referrer") and records an "install_referrer" event with it and the
     * configured source.
     */
    public static void handleReferrer(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences("analytics", Context.MODE_PRIVATE).edit()
                    .putString("install_referrer", referrer).apply();
        }
        Session current = session;
        Event referrerEvent = new Event("install_referrer");
        referrerEvent.param("referrer", referrer == null ? "" : referrer)
                .param("utm_source", current == null ? "" : current.utmSource)
                .send();
    }

    /** The set-up SDK of {@link #initialize}. */
    public static final class Session {
        final String eventPrefix;
        final String utmSource;
        private volatile boolean started;

        Session(String eventPrefix, String utmSource) {
            this.eventPrefix = eventPrefix;
            this.utmSource = utmSource;
        }

        public Session start() {
            started = true;
            Log.i(TAG, "started, prefix " + eventPrefix + ", source " + utmSource);
            return this;
        }

        public boolean isStarted() {
            return started;
        }
    }
}
