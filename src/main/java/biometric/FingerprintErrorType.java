package biometric;

import unnamed.FingerprintErrorCode;

/** Why a fingerprint read did not unlock, as the overlay's fingerprint listener names it: a FingerprintErrorCode. */
public interface FingerprintErrorType {
    FingerprintErrorType AUTHENTICATION_FAILED = FingerprintErrorCode.AUTHENTICATION_FAILED;
    FingerprintErrorType LOCKED_OUT = FingerprintErrorCode.LOCKED_OUT;
}
