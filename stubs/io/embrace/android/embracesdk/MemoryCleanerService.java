// Stand-in for the Embrace SDK's memory cleaner (io.embrace.android.embracesdk), which is not served.
package io.embrace.android.embracesdk;

/** Keeps the services that hold collections, and has them drop them on request. */
interface MemoryCleanerService {
    void addListener(MemoryCleanerListener listener);

    /** Has every added service drop what it collected. */
    void cleanServicesCollections();
}
