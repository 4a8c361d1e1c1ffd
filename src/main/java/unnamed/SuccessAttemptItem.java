package unnamed;

/**
 * A lock screen that ended with the app unlocked, after {@code failedAttempts} wrong attempts.
 */
public class SuccessAttemptItem extends AttemptItem {
    public SuccessAttemptItem(String appName, String packageName, String initials, long time, int failedAttempts) {
        super(appName, packageName, initials, time, failedAttempts, null, true);
    }
}
