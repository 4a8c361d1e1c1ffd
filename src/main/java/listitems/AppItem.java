package listitems;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * One row of the app list: an installed app (by its package), or an entry that stands for no
 * package and is locked by its key instead (shown with its own icon).
 */
public class AppItem extends DataBean {
    @Nullable
    private final String packageName;
    @Nullable
    private final String key;
    @NonNull
    private final String label;
    @DrawableRes
    private final int iconRes;
    @Nullable
    private final String explanation;

    /** An installed app. */
    public AppItem(@NonNull String packageName, @NonNull String label) {
        this(packageName, null, label, 0, null);
    }

    /**
     * A row with its own text under the label; with a package it locks that package, else it
     * locks by its key and shows the icon resource.
     */
    public AppItem(@Nullable String packageName, @Nullable String key, @NonNull String label,
                   @DrawableRes int iconRes, @Nullable String explanation) {
        this.packageName = packageName;
        this.key = key;
        this.label = label;
        this.iconRes = iconRes;
        this.explanation = explanation;
    }

    /** The app's package; null for a row that locks by its key. */
    @Nullable
    public String getPackageName() {
        return packageName;
    }

    /** The lock key of a row without a package. */
    @Nullable
    public String getKey() {
        return key;
    }

    /** The name shown and searched. */
    @NonNull
    public String getLabel() {
        return label;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    /** Text shown under the name; null for none. */
    @Nullable
    public String getExplanation() {
        return explanation;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.cell_main_app_list;
    }
}
