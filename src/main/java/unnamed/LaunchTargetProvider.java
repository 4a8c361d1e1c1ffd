package unnamed;

import androidx.annotation.NonNull;

import com.eldedex.applock.activities.DefaultStartupActivity;
import com.eldedex.applock.activities.HiddenStartupActivity;

/**
 * The start activity the app opens itself through: the launcher entry, or its hidden twin while
 * "hide_applock" hides the launcher icon (then only the hidden entry can be reached).
 */
public final class LaunchTargetProvider {
    private LaunchTargetProvider() {
    }

    @NonNull
    public static Class<?> getLauncherActivity() {
        return AppPrefs.getBoolean("hide_applock", false) ? HiddenStartupActivity.class : DefaultStartupActivity.class;
    }
}
