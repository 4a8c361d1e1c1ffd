package unnamed;

/**
 * Whether a lock screen can offer fingerprint unlock.
 */
public enum FingerprintState {
    /** Not offered: no sensor, or fingerprint unlock is off in the settings. */
    NOT_INITIALIZED,
    /** Offered: a sensor and enrolled fingerprints. */
    INITIALIZED,
    /** Offered through the system biometric prompt. */
    INITIALIZED_WITH_BIOMETRICS,
    /** Turned on, but the device has no enrolled fingerprints. */
    HAS_NO_FINGERPRINTS
}
