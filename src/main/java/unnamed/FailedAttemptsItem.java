package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

import reportitems.FailedLockItem;

/**
 * The daily report's card of wrong unlock attempts: their total and the latest few attempts
 * (see FailedAttemptsBinder).
 */
public class FailedAttemptsItem extends FailedLockItem {
    public FailedAttemptsItem(@NonNull List<FailedAttemptItem> attempts, int count) {
        super(attempts, count);
    }
}
