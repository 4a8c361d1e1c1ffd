// Stand-in for the Embrace SDK's memory cleaner (io.embrace.android.embracesdk), which is not served:
// it tells each added service to drop what it collected.
package io.embrace.android.embracesdk;

import java.util.concurrent.CopyOnWriteArrayList;

final class EmbraceMemoryCleanerService implements MemoryCleanerService {
    private final CopyOnWriteArrayList<MemoryCleanerListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(MemoryCleanerListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void cleanServicesCollections() {
        for (MemoryCleanerListener listener : listeners) {
            try {
                listener.cleanCollections();
            } catch (Exception ex) {
                EmbraceLogger.logDebug("Failed to clean collections of " + listener.getClass().getName(), ex);
            }
        }
    }
}
