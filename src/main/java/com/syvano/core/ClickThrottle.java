package com.syvano.core;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drops repeated taps: per key (a button, a row, a view), a tap that comes sooner than
 * {@link #INTERVAL_MS} after the last accepted one is throttled.
 */
public final class ClickThrottle {
    public static final long INTERVAL_MS = 600;
    private static final int MAX_KEYS = 64;

    /** The throttles of the keys used last; the oldest is dropped beyond MAX_KEYS. */
    private static final Map<String, ClickThrottle> throttles = new LinkedHashMap<String, ClickThrottle>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ClickThrottle> eldest) {
            return size() > MAX_KEYS;
        }
    };

    private long lastAcceptedAt = -1;

    private ClickThrottle() {
    }

    @NonNull
    public static ClickThrottle forKey(@NonNull String key) {
        synchronized (throttles) {
            ClickThrottle throttle = throttles.get(key);
            if (throttle == null) {
                throttle = new ClickThrottle();
                throttles.put(key, throttle);
            }
            return throttle;
        }
    }

    /** True when this tap comes too soon after the last accepted one; else the tap is accepted. */
    public synchronized boolean isThrottled() {
        long now = SystemClock.elapsedRealtime();
        if (lastAcceptedAt >= 0 && now - lastAcceptedAt < INTERVAL_MS) {
            return true;
        }
        lastAcceptedAt = now;
        return false;
    }
}
