// Stand-in for the Embrace SDK's network quality listener (io.embrace.android.embracesdk), which is
// not served.
package io.embrace.android.embracesdk;

/** Told when the network quality bucket changes. */
interface ConnectionQualityListener {
    /** {@code bandwidth} is the averaged bandwidth in kbps that led to the change. */
    void onConnectionQualityChange(ConnectionQuality previous, ConnectionQuality current, int bandwidth);
}
