package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

import reportitems.RecommendedItem;

/**
 * The daily report's card of installed apps worth locking that are neither locked nor declined
 * (see UnlockedAppsBinder).
 */
public class UnlockedAppsItem extends RecommendedItem {
    public UnlockedAppsItem(@NonNull List<AppItem> apps) {
        super(apps);
    }
}
