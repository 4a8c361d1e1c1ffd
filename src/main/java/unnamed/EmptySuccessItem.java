package unnamed;

import lockattemptitems.NoSuccessfulLockItem;

/**
 * The only row of the unlocks tab while no locked app was unlocked.
 */
public class EmptySuccessItem extends NoSuccessfulLockItem {
}
