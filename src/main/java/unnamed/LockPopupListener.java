package unnamed;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The screen that hosts "lock this new app?" popups; a popup tells it how the user answered.
 */
public interface LockPopupListener {
    /** The user chose not to lock the app (or tapped beside the popup): the popup should go. */
    void onFragmentClosed(@NonNull Fragment fragment, @NonNull String packageName);

    /** The user locked the app; {@code appName} is its label for the confirmation. */
    void onAppUnlocked(@NonNull Fragment fragment, @NonNull String packageName, @NonNull String appName);
}
