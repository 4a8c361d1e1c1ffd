package helpers;

import unnamed.AccountPicker;

/**
 * The recovery e-mail choice of the settings screen, which is the device's account chooser
 * (AccountPicker): a callback written for it takes the chosen address or the dismissal.
 */
public final class EmailDialog {
    private EmailDialog() {
    }

    /** Told of the chosen address, or that the chooser was dismissed. */
    public interface Callback extends AccountPicker.Callback {
        void onEmailSet(String email);

        void onDismiss();

        @Override
        default void onAccountSelected(String accountName) {
            onEmailSet(accountName);
        }

        @Override
        default void onCancelled() {
            onDismiss();
        }
    }
}
