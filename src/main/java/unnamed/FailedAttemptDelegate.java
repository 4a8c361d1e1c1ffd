package unnamed;

import lockattemptbinders.FailedAttemptBinder;

/**
 * Binds the failed attempt rows of the lock attempts screen (not those of the daily report).
 */
public class FailedAttemptDelegate extends FailedAttemptBinder {
    public FailedAttemptDelegate() {
        super(false);
    }
}
