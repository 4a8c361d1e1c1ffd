/*
 * Estimates bandwidth from completed downloads, keeps a running mean, and maps it to a
 * ConnectionQuality level that listeners hear about when it changes. logBandwidth classifies at
 * the second sample while quality is still UNKNOWN, and at every fifth sample, after which the
 * mean resets. Each change is stored with a timestamp so getQualityIntervals can report which
 * quality held over a time range. Sample state and the interval map share one lock.
 */
package io.embrace.android.embracesdk;

import io.embrace.android.embracesdk.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

import java9.util.stream.StreamSupport;

final class EmbraceConnectionClassService
        implements ConnectionClassService, MemoryCleanerListener {

    /**
     * Downloads under 5000 bytes, or slower than 10 after conversion, are dropped as too small to
     * measure.
     */
    private static final long MINIMUM_CONTENT_LENGTH = 5000;
    private static final int MINIMUM_BANDWIDTH = 10;
    private static final int MINIMUM_SAMPLES_THRESHOLD = 2;
    private static final int MINIMUM_SAMPLES_CONNECTION_CHANGE = 5;

    /**
     * POOR, MODERATE and GOOD use these as exclusive upper bounds; averages above GOOD_BANDWIDTH
     * count as EXCELLENT.
     */
    private static final int POOR_BANDWIDTH = 150;

    private static final int MODERATE_BANDWIDTH = 550;

    private static final int GOOD_BANDWIDTH = 2000;


    private volatile ConnectionQuality connectionQuality = ConnectionQuality.UNKNOWN;
    /**
     * Integer mean of the accepted samples since the last reset, and the number of samples it
     * covers.
     */
    private volatile int currentBandwidthSampling = 0;
    private volatile int numberOfSamples = 0;

    private final Object lock = new Object();
    private final Set<ConnectionQualityListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Keys are the wall-clock times of quality changes. Each value holds the quality entered and
     * the mean that caused it.
     */
    private final NavigableMap<Long, ConnectionStat> qualityIntervals = new TreeMap<>();

    EmbraceConnectionClassService(final MemoryCleanerService memoryCleanerService) {
        Preconditions.checkNotNull(memoryCleanerService).addListener(this);
    }

    @Override
    public void addListener(final ConnectionQualityListener listener) {
        listeners.add(listener);

        try {
            // A new listener is told the current state at once, with the same quality passed as
            // both old and new.
            listener.onConnectionQualityChange(connectionQuality, connectionQuality, currentBandwidthSampling);
        } catch (Exception ex) {
            EmbraceLogger.logDebug("Failed to notify ConnectionQualityListener", ex);
        }
    }

    @Override
    public void removeListener(final ConnectionQualityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void cleanCollections() {
        listeners.clear();
    }

    private void notifyListeners(final ConnectionQuality old,
                                 final ConnectionQuality newQuality,
                                 final int quality) {
        // Each call goes through notifyListener, so a throwing listener does not stop the rest.
        // The calls run on the caller's thread while logBandwidth still holds lock.
        StreamSupport.stream(listeners)
                .forEach(listener -> notifyListener(old, newQuality, quality, listener));
    }

    @Override
    public List<ConnectionQualityInterval> getQualityIntervals(final long start, final long end) {
        synchronized (lock) {
            final List<ConnectionQualityInterval> intervals = new ArrayList<>();
            // The last change before start opens the result. With changes at 100 and 300 and a
            // range of 200 to 400, this gives 100–300, then the loop adds 300–400.
            Map.Entry<Long, ConnectionStat> floorEntry = qualityIntervals.lowerEntry(start);
            if (floorEntry != null) {
                final Long nextKey = qualityIntervals.ceilingKey(start);
                final ConnectionStat internalInterval = floorEntry.getValue();
                final ConnectionQualityInterval interval = new ConnectionQualityInterval(
                        floorEntry.getKey(),
                        nextKey != null ? nextKey : end,
                        internalInterval.connectionQuality,
                        internalInterval.bandwidth);
                intervals.add(interval);
            }
            // subMap includes start and excludes end. Each interval ends at the next change in the
            // map, or at end if there is none.
            for (final Map.Entry<Long, ConnectionStat> entry : qualityIntervals.subMap(start, end).entrySet()) {
                final long key = entry.getKey();
                final Long nextKey = qualityIntervals.higherKey(key);
                final ConnectionStat internalInterval = entry.getValue();
                final ConnectionQualityInterval interval = new ConnectionQualityInterval(
                        key,
                        nextKey != null ? nextKey : end,
                        internalInterval.connectionQuality,
                        internalInterval.bandwidth);
                intervals.add(interval);
            }

            return intervals;
        }
    }

    /**
     * Logs HTTP stats received from monitored requests and notifies listeners on connection quality
     * change.
     *
     * @param contentLength Size of downloaded content in bytes.
     * @param elapsedTime   Time the request took.
     */
    @Override
    public void logBandwidth(final long contentLength, final long elapsedTime) {
        if (contentLength < MINIMUM_CONTENT_LENGTH || elapsedTime <= 0) {
            return;
        }

        // Bandwidth in kilobits per second
        double bytesPerMillisecond = ((double) contentLength * 1.0) / (double) elapsedTime;
        // Bytes per millisecond times 8 gives kilobits per second; for example, 100,000 bytes in
        // 200 ms is 500 × 8 = 4000.
        double bandwidth = bytesPerMillisecond * 8;

        if (bandwidth < MINIMUM_BANDWIDTH) {
            return;
        }

        synchronized (lock) {
            int snapshotCurrentBandwidthSampling = this.currentBandwidthSampling;
            int snapshotSamples = this.numberOfSamples;

            // A mean of 300 over 2 samples plus a new 600 gives (600 + 600) / 3 = 400. The int
            // cast drops fractions.
            double totalBandwidth =
                    (double) (snapshotCurrentBandwidthSampling * snapshotSamples) + bandwidth;
            this.currentBandwidthSampling = (int) (totalBandwidth / (double) (numberOfSamples + 1));

            this.numberOfSamples++;

            boolean notifyFirstConnection = connectionQuality == ConnectionQuality.UNKNOWN &&
                    this.numberOfSamples == MINIMUM_SAMPLES_THRESHOLD;

            // Classification runs at the fifth sample, or early at the second while nothing is
            // known yet.
            if (numberOfSamples == MINIMUM_SAMPLES_CONNECTION_CHANGE || notifyFirstConnection) {
                final ConnectionQuality previousConnectionQuality = connectionQuality;
                // This is read after the update, so it holds the new mean; that value is stored
                // and sent to listeners.
                final int previousBandwidth = currentBandwidthSampling;

                // For example, 120 maps to POOR, 400 to MODERATE, 1500 to GOOD and 2500 to
                // EXCELLENT.
                if (currentBandwidthSampling <= 0) {
                    connectionQuality = ConnectionQuality.UNKNOWN;
                } else if (currentBandwidthSampling < POOR_BANDWIDTH) {
                    connectionQuality = ConnectionQuality.POOR;
                } else if (currentBandwidthSampling < MODERATE_BANDWIDTH) {
                    connectionQuality = ConnectionQuality.MODERATE;
                } else if (currentBandwidthSampling < GOOD_BANDWIDTH) {
                    connectionQuality = ConnectionQuality.GOOD;
                } else if (currentBandwidthSampling > GOOD_BANDWIDTH) {
                    connectionQuality = ConnectionQuality.EXCELLENT;
                }

                // Only the fifth-sample checkpoint resets the mean; the early second-sample check
                // keeps accumulating.
                if (numberOfSamples == MINIMUM_SAMPLES_CONNECTION_CHANGE) {
                    this.currentBandwidthSampling = 0;
                    this.numberOfSamples = 0;
                }

                // Only notify if the connection quality changes
                if (connectionQuality != previousConnectionQuality) {
                    // Storing the change under the current time lets getQualityIntervals place it
                    // later.
                    qualityIntervals.put(System.currentTimeMillis(), new ConnectionStat(connectionQuality, previousBandwidth));
                    EmbraceLogger.logDebug("Connection quality change to "
                            + connectionQuality);
                    notifyListeners(previousConnectionQuality, connectionQuality, previousBandwidth);
                }
            }
        }
    }

    private class ConnectionStat {
        private final ConnectionQuality connectionQuality;
        private final int bandwidth;

        private ConnectionStat(final ConnectionQuality connectionQuality,
                               final int bandwidth) {
            this.connectionQuality = connectionQuality;
            this.bandwidth = bandwidth;
        }
    }

    /**
     * Logs and swallows any listener exception so the remaining listeners still run.
     */
    static void notifyListener(final ConnectionQuality previous,
                               final ConnectionQuality current,
                               final int bandwidth,
                               final ConnectionQualityListener listener) {
        try {
            listener.onConnectionQualityChange(previous, current, bandwidth);
        } catch (Exception ex) {
            EmbraceLogger.logDebug("Failed to notify ConnectionQualityListener", ex);
        }
    }

}
