package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Makes sure the after-lock screen is considered once per unlock.
 */
public final class AfterLockLauncher {
    private static boolean considered = false;

    private AfterLockLauncher() {
    }

    /** A new unlock begins. */
    public static synchronized void reset() {
        considered = false;
    }

    /**
     * Whether nothing is left to do about the after-lock screen for this unlock: it was considered
     * already, or it can't be opened on this device. The first call of an unlock that can open it
     * returns false and marks it considered.
     */
    public static synchronized boolean isHandled(@NonNull Context context) {
        if (considered || DeviceUtils.isAfterLockDisabled(context)) {
            return true;
        }
        considered = true;
        return false;
    }
}
