package unnamed;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * An extra row of the debug panel (see {@link DebugSettings#extraItems}): it adds its view to the
 * panel's container and keeps its value in the panel's preferences.
 */
public interface DebugPanelItem {
    void addTo(@NonNull ViewGroup container, @NonNull SharedPreferences preferences);
}
