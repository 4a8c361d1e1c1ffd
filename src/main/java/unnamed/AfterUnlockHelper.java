package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.eldedex.applock.activities.BaseAfterLockActivity;

/**
 * What follows the unlock of another app from the lock activity: an after-lock screen that is
 * already open and waiting is told to start the unlocked app.
 */
public final class AfterUnlockHelper {

    private AfterUnlockHelper() {
    }

    public static void onUnlocked(@NonNull Activity activity) {
        if (BaseAfterLockActivity.isActive) {
            CommandBus.send(activity, "COMMAND_START_TARGET");
        }
    }
}
