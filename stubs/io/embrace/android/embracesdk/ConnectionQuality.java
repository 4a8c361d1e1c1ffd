// Stand-in for the Embrace SDK's network quality buckets (io.embrace.android.embracesdk), which are
// not served.
package io.embrace.android.embracesdk;

/** Network quality buckets, from the averaged download bandwidth. */
enum ConnectionQuality {
    UNKNOWN,
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT
}
