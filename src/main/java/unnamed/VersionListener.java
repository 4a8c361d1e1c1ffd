package unnamed;

/**
 * Listener of the lock service's device-state monitors (TrustedDeviceMonitor, OrientationWatcher).
 */
public interface VersionListener {
    /**
     * The state a monitor watches took a new value ({@code version} names it, e.g.
     * "WIFI:untrusted"); written to the crash log by default.
     */
    default void onVersionChanged(String version) {
        CrashLogger.log("Device state: " + version);
    }

    /** The trusted connection of the monitor was lost: the locks apply again. */
    void onLockStatusChanged(TrustedDeviceMonitor monitor);

    /** A trusted connection of the monitor came up. */
    void onNetworkLockStatusChanged(TrustedDeviceMonitor monitor);

    /**
     * The unlock session ended (the trusted connection was lost); {@code notify} when a lock
     * request follows at once.
     */
    void onDeviceLocked(boolean notify);

    /** The screen turned in a way that changes the lock layout (see OrientationWatcher). */
    void onLayoutChanged();
}
