package unnamed;

/**
 * The kinds of connection a TrustedDeviceMonitor watches.
 */
public enum ConnectionType {
    /** A Wi-Fi network, known by its SSID. */
    WIFI("trusted_wifi_networks"),
    /** A Bluetooth device, known by its address. */
    BLUETOOTH("trusted_bluetooth_devices");

    /** Preference holding the trusted names, comma-separated. */
    final String prefKey;

    ConnectionType(String prefKey) {
        this.prefKey = prefKey;
    }
}
