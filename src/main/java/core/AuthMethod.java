package core;

import unnamed.UnlockMethod;

/** The ways a lock screen is unlocked, as the overlay's input listeners name them (see UnlockMethod). */
public final class AuthMethod {
    public static final UnlockMethod PIN_VIEW = UnlockMethod.PIN_VIEW;
    public static final UnlockMethod PATTERN_VIEW = UnlockMethod.PATTERN_VIEW;
    public static final UnlockMethod FINGERPRINT = UnlockMethod.FINGERPRINT;

    private AuthMethod() {
    }
}
