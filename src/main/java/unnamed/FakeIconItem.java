package unnamed;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * One choice of the fake icon screen: the icon and name the app can show in the launcher.
 */
public final class FakeIconItem {
    @DrawableRes
    private final int iconResId;
    @NonNull
    private final String title;

    FakeIconItem(@DrawableRes int iconResId, @NonNull String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    /** The choices in grid order; the first is the app's own icon (see AppIconManager). */
    @NonNull
    public static List<FakeIconItem> loadAll(@NonNull Context context) {
        return AppIconManager.createItems(context);
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }

    @NonNull
    public String getTitle() {
        return title;
    }
}
