package unnamed;

import reportitems.SuccessfulLockItem;

/**
 * The daily report's card of how often locked apps were unlocked (see LockCountBinder).
 */
public class LockCountItem extends SuccessfulLockItem {
    public LockCountItem(int count) {
        super(count);
    }
}
