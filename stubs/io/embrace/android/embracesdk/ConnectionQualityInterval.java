// Stand-in for the Embrace SDK's network quality interval (io.embrace.android.embracesdk), which is
// not served.
package io.embrace.android.embracesdk;

/** A span of time (ms since the epoch) with one network quality bucket and the bandwidth behind it. */
final class ConnectionQualityInterval {
    private final long startTime;
    private final long endTime;
    private final ConnectionQuality connectionQuality;
    private final int bandwidth;

    ConnectionQualityInterval(long startTime, long endTime, ConnectionQuality connectionQuality, int bandwidth) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.connectionQuality = connectionQuality;
        this.bandwidth = bandwidth;
    }

    long getStartTime() {
        return startTime;
    }

    long getEndTime() {
        return endTime;
    }

    ConnectionQuality getConnectionQuality() {
        return connectionQuality;
    }

    int getBandwidth() {
        return bandwidth;
    }
}
