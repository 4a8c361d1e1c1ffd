package lockattemptbinders;

import lockattempts.LockAttemptBinder;

/**
 * The failed attempt rows of a day on the lock attempts screen: the same rows as
 * {@link LockAttemptBinder}'s.
 */
public class FailedAttemptBinder extends LockAttemptBinder {
    public FailedAttemptBinder(boolean isDailyReport) {
        super(isDailyReport);
    }
}
