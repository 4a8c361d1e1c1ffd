package unnamed;

/**
 * Told when a dialog shown over a screen was dismissed.
 */
public interface DialogStateListener {
    void onDialogDismissed();
}
