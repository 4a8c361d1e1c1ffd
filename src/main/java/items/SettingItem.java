package items;

import androidx.annotation.Nullable;

/** A row of the settings list (unnamed.SettingsItem) whose summary shows a value. */
public interface SettingItem {
    void setValue(@Nullable CharSequence value);

    default void setSummary(@Nullable CharSequence summary) {
        setValue(summary);
    }
}
