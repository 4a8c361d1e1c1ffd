package unnamed;

import androidx.annotation.NonNull;

import recommended.RecommendedApp;

/**
 * An app of the daily report's "apps to lock" card, ticked or not (see UnlockedAppsItem).
 */
public class AppItem extends RecommendedApp {
    public AppItem(@NonNull String packageName, boolean selected) {
        super(packageName, selected);
    }
}
