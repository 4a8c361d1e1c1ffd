package unnamed;

import androidx.annotation.StringRes;

import com.eldedex.applock.R;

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
    @StringRes
    public int getTextRes() {
        switch (this) {
            case INITIALIZED:
            case INITIALIZED_WITH_BIOMETRICS:
                return R.string.scan_your_fingerprint_to_unlock;
            case HAS_NO_FINGERPRINTS:
                return R.string.no_fingerprints_detected;
            default:
                return R.string.fingerprint_not_available;
        }
    }
}
