// Stand-in for the Embrace SDK's memory-cleaner listener (io.embrace.android.embracesdk), which is
// not served.
package io.embrace.android.embracesdk;

/** A service that drops what it collected when the SDK cleans its memory. */
interface MemoryCleanerListener {
    void cleanCollections();
}
