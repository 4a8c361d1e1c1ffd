package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.settings.viewholder.SettingsDataViewHolder;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * A row of the settings list: a title and/or a description, optionally a switch. A switch is
 * kept in the preferences under its key, or takes its state from a default-value function.
 */
public class SettingsItem extends DataBean implements items.SettingItem {

    /** Told when the row is tapped (for a switch row: after the switch changed). */
    public interface ClickListener {
        void onItemClick(@NonNull SettingsItem item, @NonNull SettingsDataViewHolder holder);
    }

    /** Gives a switch row without a preference its state. */
    public interface DefaultValue {
        Boolean get(@NonNull SettingsItem item);
    }

    @Nullable
    private final String key;
    private final boolean preferenceDefault;
    private final boolean usesPreference;
    @Nullable
    private final CharSequence title;
    @Nullable
    private CharSequence description;
    private final boolean hasSwitch;
    @Nullable
    private ClickListener clickListener;
    @Nullable
    private DefaultValue defaultValue;

    /** A row; {@code key} names it (it is no preference key here). */
    public SettingsItem(@Nullable String key, @Nullable CharSequence title, @Nullable CharSequence description,
                        boolean hasSwitch) {
        this.key = key;
        this.preferenceDefault = false;
        this.usesPreference = false;
        this.title = title;
        this.description = description;
        this.hasSwitch = hasSwitch;
    }

    /** A row whose switch is the boolean preference {@code preferenceKey}. */
    public SettingsItem(@NonNull String preferenceKey, boolean preferenceDefault, @Nullable CharSequence title,
                        @Nullable CharSequence description, boolean hasSwitch) {
        this.key = preferenceKey;
        this.preferenceDefault = preferenceDefault;
        this.usesPreference = true;
        this.title = title;
        this.description = description;
        this.hasSwitch = hasSwitch;
    }

    @NonNull
    public SettingsItem setOnClick(@Nullable ClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /** The state of a switch that is not kept as a preference. */
    @NonNull
    public SettingsItem withDefaultValue(@Nullable DefaultValue defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /** Shows a new value in the description. */
    public void setValue(@Nullable CharSequence value) {
        this.description = value;
    }

    public boolean hasSwitch() {
        return hasSwitch;
    }

    public boolean hasTitle() {
        return title != null && title.length() > 0;
    }

    public boolean hasDescription() {
        return description != null && description.length() > 0;
    }

    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    @Nullable
    public CharSequence getDescription() {
        return description;
    }

    public boolean usesPreference() {
        return usesPreference;
    }

    @Nullable
    public String getPreferenceKey() {
        return usesPreference ? key : null;
    }

    public boolean getPreferenceDefault() {
        return preferenceDefault;
    }

    /** The state of a switch without preference (false without a default-value function). */
    public boolean isChecked() {
        return defaultValue != null && Boolean.TRUE.equals(defaultValue.get(this));
    }

    public boolean hasClickAction() {
        return clickListener != null;
    }

    @Nullable
    public ClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.settings_item_row;
    }
}
