// Stand-in for the Embrace SDK's connection-class service contract (io.embrace.android.embracesdk),
// which is not served; EmbraceConnectionClassService implements it.
package io.embrace.android.embracesdk;

import java.util.List;

/** Measures the quality of the network from the bandwidth of monitored downloads. */
interface ConnectionClassService {
    /** The listener hears every change of the quality bucket (and the current state at once). */
    void addListener(ConnectionQualityListener listener);

    void removeListener(ConnectionQualityListener listener);

    /** The quality in effect over {@code start} to {@code end} (ms since the epoch), one interval per bucket. */
    List<ConnectionQualityInterval> getQualityIntervals(long start, long end);

    /** A download of {@code contentLength} bytes took {@code elapsedTime} ms. */
    void logBandwidth(long contentLength, long elapsedTime);
}
