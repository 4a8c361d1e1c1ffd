package unnamed;

import androidx.annotation.Nullable;

import com.eldedex.applock.data.model.IntruderModel;

/**
 * A lock screen closed after wrong attempts, with the intruder photo taken then (if any).
 */
public class FailedAttemptItem extends AttemptItem {
    public FailedAttemptItem(String appName, String packageName, String initials, long time, int failedAttempts,
                             @Nullable IntruderModel intruder) {
        super(appName, packageName, initials, time, failedAttempts, intruder, false);
    }
}
