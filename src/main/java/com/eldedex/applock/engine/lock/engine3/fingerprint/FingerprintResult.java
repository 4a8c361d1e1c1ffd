package com.eldedex.applock.engine.lock.engine3.fingerprint;

/** Why a fingerprint read did not unlock, as LockActivity's callback gets it: a FingerprintErrorCode. */
public interface FingerprintResult {
    /** The reason's name. */
    String name();
}
