package com.eldedex.applock.views;

import unnamed.OnPinEnteredListener;

/** Checks the PIN typed on a keypad (NewPinView); true when it was taken. */
public interface PinInputListener extends OnPinEnteredListener {
    boolean verifyPin(String pin);

    @Override
    default boolean onPinEntered(String pin) {
        return verifyPin(pin);
    }
}
