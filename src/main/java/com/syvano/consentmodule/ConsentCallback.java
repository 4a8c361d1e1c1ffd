package com.syvano.consentmodule;

/** Hears how a {@link ConsentHelper} does. */
public interface ConsentCallback {
    /** The consent list is on screen. */
    void onInitialized();

    /** The consent text could not be read or shown. */
    void onError(String message, Throwable throwable);

    /** The user read the list to its end. */
    void onCompleted();
}
