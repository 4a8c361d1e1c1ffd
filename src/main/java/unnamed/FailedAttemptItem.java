package unnamed;

import androidx.annotation.Nullable;

import com.eldedex.applock.data.model.IntruderModel;

import intruders.IntruderItem;
import lockattempts.FailedLockAttempt;

/**
 * A lock screen closed after wrong attempts, with the intruder photo taken then (if any). Made
 * off the main thread: the app's icon file is written here when it is missing. The rows show the
 * icon, so the initials the screens pass along are not kept.
 */
public class FailedAttemptItem extends FailedLockAttempt {
    public FailedAttemptItem(String appName, String packageName, String initials, long time, int failedAttempts,
                             @Nullable IntruderModel intruder) {
        super(appName, packageName, ImageFileLoader.getIconPath(AppPrefs.getContext(), packageName), time,
                failedAttempts, intruder != null ? new IntruderItem(intruder.intruderSnapshotPath) : null);
    }
}
