package unnamed;

/**
 * Why a fingerprint authentication did not succeed (see {@link FingerprintCallback}).
 */
public enum FingerprintErrorCode implements biometric.FingerprintErrorType,
        com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintResult {
    /** A finger was read but did not match; the sensor keeps listening. */
    AUTHENTICATION_FAILED,
    /** A hint from the sensor (finger moved too fast, sensor dirty...); it keeps listening. */
    HELP,
    /** Too many failed attempts; the sensor is locked for a while or until a device unlock. */
    LOCKED_OUT,
    /** The sensor gave up waiting. */
    TIMEOUT,
    /** The sensor is missing, busy or not usable now. */
    HARDWARE_UNAVAILABLE,
    /** No fingerprint is enrolled. */
    NO_FINGERPRINTS,
    /** Cancelled by the system or the user. */
    CANCELED,
    UNKNOWN;

    /** The code for an error id of FingerprintManager.AuthenticationCallback.onAuthenticationError. */
    public static FingerprintErrorCode fromErrorId(int errorId) {
        switch (errorId) {
            case 1: // FINGERPRINT_ERROR_HW_UNAVAILABLE
            case 2: // FINGERPRINT_ERROR_UNABLE_TO_PROCESS
            case 4: // FINGERPRINT_ERROR_NO_SPACE
            case 12: // FINGERPRINT_ERROR_HW_NOT_PRESENT
                return HARDWARE_UNAVAILABLE;
            case 3: // FINGERPRINT_ERROR_TIMEOUT
                return TIMEOUT;
            case 5: // FINGERPRINT_ERROR_CANCELED
            case 10: // FINGERPRINT_ERROR_USER_CANCELED
                return CANCELED;
            case 7: // FINGERPRINT_ERROR_LOCKOUT
            case 9: // FINGERPRINT_ERROR_LOCKOUT_PERMANENT
                return LOCKED_OUT;
            case 11: // FINGERPRINT_ERROR_NO_FINGERPRINTS
                return NO_FINGERPRINTS;
            default:
                return UNKNOWN;
        }
    }
}
