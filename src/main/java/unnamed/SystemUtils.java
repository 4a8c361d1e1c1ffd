package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;

/**
 * Device-state checks the base screens make when they pause or their configuration changes.
 */
public final class SystemUtils {
    private SystemUtils() {
    }

    /**
     * True when the screen is being paused because the device went to sleep or its lock screen
     * came up; the app then counts as left and locks again.
     */
    public static boolean shouldLock(@NonNull Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (power != null && !power.isInteractive()) return true;
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /**
     * True when the open screens were themed for another light/dark mode than the settings and
     * the system now ask for, so they must be created again.
     */
    public static boolean shouldRecreateOnConfigChange() {
        return ThemeColors.isThemeOutdated();
    }
}
