package unnamed;

/**
 * Results of a fingerprint authentication started with {@link FingerprintAuth#start}. Calls come
 * on the fingerprint thread, not the main thread.
 */
public interface FingerprintCallback {
    /**
     * A read that did not unlock.
     *
     * @param fatal       true when the sensor stopped listening (a new start is needed)
     * @param message     text to show the user
     * @param errorId     the platform's error or help id (0 for a plain mismatch)
     * @param vendorCode  the sensor vendor's own code for a vendor error or hint, else 0
     */
    void onAuthenticationError(FingerprintErrorCode errorCode, boolean fatal, CharSequence message,
                               int errorId, int vendorCode);

    /** A matching finger; {@code tryCount} counts the reads it took, this one included. */
    void onAuthenticationSucceeded(int tryCount);
}
