package unnamed;

/**
 * Told about every change of the PIN typed on a keypad, with the whole PIN so far. The result
 * says whether the PIN was taken (checked and accepted); the keypad does not use it.
 */
public interface OnPinEnteredListener {
    boolean onPinEntered(String pin);
}
