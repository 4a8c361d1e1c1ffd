package unnamed;

import lockattempts.SuccessfulLockAttempt;

/**
 * A lock screen that ended with the app unlocked, after {@code failedAttempts} wrong attempts.
 * Made off the main thread: the app's icon file is written here when it is missing; the initials
 * are not kept (the rows show the icon).
 */
public class SuccessAttemptItem extends SuccessfulLockAttempt {
    public SuccessAttemptItem(String appName, String packageName, String initials, long time, int failedAttempts) {
        super(appName, packageName, ImageFileLoader.getIconPath(AppPrefs.getContext(), packageName), time, failedAttempts);
    }
}
