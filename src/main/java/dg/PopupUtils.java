package dg;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Which screens have their permission popup up, for parts of the screen that must not show
 * their own prompts (or log a screen view) meanwhile.
 */
public final class PopupUtils {
    private static final Set<Activity> withPopup = Collections.newSetFromMap(new WeakHashMap<>());

    private PopupUtils() {
    }

    /** The screen's permission popup was shown (true) or went away (false). */
    public static void onPopupStateChanged(@NonNull Activity activity, boolean shown) {
        if (shown) {
            withPopup.add(activity);
        } else {
            withPopup.remove(activity);
        }
    }

    /** Whether the screen's permission popup is up. */
    public static boolean isPopupShown(@NonNull Activity activity) {
        return withPopup.contains(activity);
    }
}
