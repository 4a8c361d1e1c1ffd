package com.valsalor.analyticsmodule;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syvano.analytics.Analytics;

/** Analytics events of the lock screens, sent through the maker's analytics SDK (Analytics). */
public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    /** Starts an event; nothing is recorded until {@link EventBuilder#send()}. */
    @NonNull
    public static EventBuilder event(Context context, @NonNull String name) {
        return new EventBuilder(Analytics.event(context, name));
    }

    public static final class EventBuilder {
        private final Analytics.Event event;

        private EventBuilder(Analytics.Event event) {
            this.event = event;
        }

        @NonNull
        public EventBuilder param(@NonNull String key, Object value) {
            event.param(key, value);
            return this;
        }

        public void send() {
            event.send();
        }
    }
}
