/*
 * Reacts to fingerprint results for the lock service. A failed or locked-out attempt is reported
 * as a wrong attempt, and any error's text is shown in the status view. A success switches the
 * state to fingerprint and runs the unlock screen, unless an unlock is already running or
 * fingerprint is blocked.
 */
package com.eldedex.applock.engine.lock.engine3;

import unnamed.FingerprintCallback;
import unnamed.FingerprintErrorCode;
import unnamed.LockEvents;
import unnamed.UnlockMethod;
import unnamed.SettingsManager;

public class AuthStateListener implements FingerprintCallback {

    public final LockService service;

    public AuthStateListener(LockService boundService) {
        service = boundService;
    }

    @Override
    public void onAuthenticationError(FingerprintErrorCode errorCode, boolean fatalError, CharSequence errString,
                                      int fingerprintError, int fingerprintVendorError) {
        // Only these two codes count as wrong attempts; other errors still update the state and
        // the status text below.
        if (errorCode == FingerprintErrorCode.AUTHENTICATION_FAILED || errorCode == FingerprintErrorCode.LOCKED_OUT) {
            // The state passed here is read before the next line overwrites it with FINGERPRINT.
            LockEvents.notifyWrongAttempt(service, LockService.getLockState(service));
        }
        LockService.setLockState(service, UnlockMethod.FINGERPRINT);
        
        // The status view is null-checked when the posted task runs, not when it is posted.
        DelayedRunner.post(() -> {
            if (LockService.getStatusTextView(service) != null)
                LockService.getStatusTextView(service).setText(errString);
        });
    }

    @Override
    public void onAuthenticationSucceeded(int tryCount) {
        if (LockService.isUnlockInProgress(service))
            return;

        LockService.setRelockFlag(service, false);
        LockService.setLockState(service, UnlockMethod.FINGERPRINT);
        // The unlock-in-progress check is repeated after the state changes, and the unlock only
        // runs when fingerprint is not blocked in settings.
        if (!LockService.isUnlockInProgress(service) && !SettingsManager.isFingerprintBlocked())
            LockService.runUnlockScreen(service, true);
    }
}
