package com.eldedex.applock.engine.lock.engine3.fingerprint;

/** Results of FingerprintController.authenticate, on the fingerprint thread. */
public interface FingerprintCallback {
    /** A matching finger; {@code tryCount} counts the reads it took. */
    void onSuccess(int tryCount);

    /**
     * A read that did not unlock.
     *
     * @param fatal true when the sensor stopped listening
     */
    void onFailure(FingerprintResult result, boolean fatal, CharSequence message, int errorId, int vendorCode);
}
