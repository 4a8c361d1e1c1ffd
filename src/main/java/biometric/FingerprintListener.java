package biometric;

import unnamed.FingerprintCallback;
import unnamed.FingerprintErrorCode;

/**
 * A fingerprint callback (see FingerprintAuth.start) in the overlay listener's terms: a read that did
 * not unlock is an error of a FingerprintErrorType, a matching finger arrives with its try count.
 */
public interface FingerprintListener extends FingerprintCallback {
    void onAuthenticationError(FingerprintErrorType reason, boolean fatal, CharSequence errorMessage,
                               int errorId, int vendorCode);

    /** A matching finger; {@code tryCount} counts the reads it took. */
    void onAuthenticationHelp(int tryCount);

    @Override
    default void onAuthenticationError(FingerprintErrorCode errorCode, boolean fatal, CharSequence message,
                                       int errorId, int vendorCode) {
        onAuthenticationError((FingerprintErrorType) errorCode, fatal, message, errorId, vendorCode);
    }

    @Override
    default void onAuthenticationSucceeded(int tryCount) {
        onAuthenticationHelp(tryCount);
    }
}
