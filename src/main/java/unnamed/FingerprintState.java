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
    HAS_NO_FINGERPRINTS;

    /** The prompt the lock screens show for this state. */
    @androidx.annotation.StringRes
    public int getTextRes() {
        switch (this) {
            case INITIALIZED:
            case INITIALIZED_WITH_BIOMETRICS:
                return com.eldedex.applock.R.string.scan_your_fingerprint_to_unlock;
            case HAS_NO_FINGERPRINTS:
                return com.eldedex.applock.R.string.no_fingerprints_detected;
            default:
                return com.eldedex.applock.R.string.fingerprint_not_available;
        }
    }
}
