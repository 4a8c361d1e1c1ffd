package unnamed;

import androidx.annotation.NonNull;

/**
 * An app of the daily report's "apps to lock" card, ticked or not (see UnlockedAppsItem).
 */
public class AppItem {
    private final String packageName;
    private boolean selected;

    public AppItem(@NonNull String packageName, boolean selected) {
        this.packageName = packageName;
        this.selected = selected;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
