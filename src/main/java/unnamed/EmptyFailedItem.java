package unnamed;

import lockattemptitems.NoFailedLockItem;

/**
 * The only row of the failed-attempts tab while there were no wrong attempts.
 */
public class EmptyFailedItem extends NoFailedLockItem {
}
