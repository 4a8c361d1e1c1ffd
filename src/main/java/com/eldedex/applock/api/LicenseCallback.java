package com.eldedex.applock.api;

/**
 * Told how a licence key request went, on the main thread.
 */
public interface LicenseCallback {
    /** The request failed; {@code error} says why, for the user. */
    void onError(String error);

    /** The server did what was asked; the stored licence state is updated. */
    void onSuccess();
}
