/*
 * Checks an entered PIN against the stored one and returns true only when it matches and the
 * unlock screen has been started.
 */
package com.eldedex.applock.engine.lock.engine3;

import com.syvano.analytics.Analytics;

import unnamed.AppSettings;
import unnamed.LockEvents;
import unnamed.LockLogTags;
import unnamed.OnPinEnteredListener;
import unnamed.UnlockMethod;

public class PinInputListener implements OnPinEnteredListener {

    public final LockService service;
    public int wrongAttempts;

    public PinInputListener(LockService boundService) {
        service = boundService;
        wrongAttempts = 0;
    }

    @Override
    public boolean onPinEntered(String enteredPin) {
        if (LockService.isUnlockInProgress(service))
            return false;

        String recordedPin = AppSettings.getPin();
        // Input shorter or longer than the stored PIN returns false without counting an attempt,
        // so partial entry is never treated as wrong.
        if (recordedPin.length() != enteredPin.length())
            return false;

        boolean isCorrectPass = enteredPin.equals(recordedPin);
        // The state is set to PIN_VIEW only while no animation is active; the forgot-password
        // listener sets this flag for pattern locks.
        if (!LockService.isAnimationActive(service))
            LockService.setLockState(service, UnlockMethod.PIN_VIEW);

        if (isCorrectPass) {
            LockService.logRemoveView(service,"PIN request, false", LockService.getLastPackageName(service), LockLogTags.DEFAULT_SOURCE);
            LockService.runUnlockScreen(service, true);
            // The animation flag is cleared only on a correct PIN.
            LockService.setAnimationActive(service, false);
            return true;
        } else {
            // The count is never reset, so the forgot-password view shows only on exactly the
            // third miss, for example not again on the sixth.
            wrongAttempts++;
            if (wrongAttempts == 3)
                LockService.getForgotPasswordView(service).showYourself();

            LockEvents.notifyWrongAttempt(service, LockService.getLockState(service));
            // The PIN view is reset after each wrong attempt, and only if it exists.
            if (LockService.getPinView(service) != null)
                LockService.getPinView(service).resetPin();


            Analytics.event(service, LockLogTags.DEFAULT_EVENT).send();
        }

        return false;
    }
}
