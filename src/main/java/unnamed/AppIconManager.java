package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the icon and name the app shows in the launcher. Each choice is an activity-alias of
 * DefaultStartupActivity in the manifest; exactly one of them is enabled. Choice 0 is the app's
 * own icon (enabled in the manifest), the others are the fake icons (disabled in the manifest).
 * The choice is kept in AppSettings (getFakeIconType, and isFakeIconEnabled for the on/off switch).
 */
public final class AppIconManager {
    private static final String PACKAGE = "com.eldedex.applock";

    /** Launcher aliases, in the order of the fake icon screen's grid; keep in step with the manifest. */
    private static final String[] ALIASES = {
            PACKAGE + ".DefaultLauncher",
            PACKAGE + ".CalculatorLauncher",
            PACKAGE + ".WeatherLauncher",
            PACKAGE + ".NotesLauncher",
            PACKAGE + ".ClockLauncher",
            PACKAGE + ".CompassLauncher",
    };
    private static final int[] LABELS = {
            R.string.app_name,
            R.string.fake_icon_name_calculator,
            R.string.fake_icon_name_weather,
            R.string.fake_icon_name_notes,
            R.string.fake_icon_name_clock,
            R.string.fake_icon_name_compass,
    };
    /** 0: the application's own icon (the default alias has none of its own). */
    private static final int[] ICONS = {
            0,
            R.drawable.ic_fake_icon_calculator,
            R.drawable.ic_fake_icon_weather,
            R.drawable.ic_fake_icon_notes,
            R.drawable.ic_fake_icon_clock,
            R.drawable.ic_fake_icon_compass,
    };

    private AppIconManager() {
    }

    /**
     * Applies the icon chosen on the fake icon screen: {@code index} is the grid position (0 = the
     * app's own icon). A fake icon turns the feature on, the own icon turns it off.
     */
    public static void applyIcon(@NonNull Context context, int index) {
        if (index < 0 || index >= ALIASES.length) {
            index = 0;
        }
        AppSettings.setFakeIconType(index);
        AppSettings.setFakeIconEnabled(index != 0);
        applyIconState(context.getPackageManager());
    }

    /**
     * Enables the launcher alias the settings ask for and disables the others. The new one is
     * enabled first, so the app never has no launcher entry. Components already in the wanted
     * state are left alone.
     */
    public static void applyIconState(@NonNull PackageManager pm) {
        int active = getActiveIndex();
        setAliasEnabled(pm, active, true);
        for (int i = 0; i < ALIASES.length; i++) {
            if (i != active) {
                setAliasEnabled(pm, i, false);
            }
        }
    }

    /** The name the app shows under now, or "" while it shows under its own icon. */
    @NonNull
    public static String getActiveIconName(@NonNull Context context) {
        int active = getActiveIndex();
        return active == 0 ? "" : context.getString(LABELS[active]);
    }

    /** The choices of the fake icon screen, in grid order. */
    static List<FakeIconItem> createItems(@NonNull Context context) {
        List<FakeIconItem> items = new ArrayList<>(ALIASES.length);
        for (int i = 0; i < ALIASES.length; i++) {
            int icon = ICONS[i];
            if (icon == 0) {
                icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : R.drawable.applocker_icon;
            }
            items.add(new FakeIconItem(icon, context.getString(LABELS[i])));
        }
        return items;
    }

    /** The alias that should be enabled: the chosen fake icon while the feature is on, else 0. */
    private static int getActiveIndex() {
        int type = AppSettings.getFakeIconType();
        if (!AppSettings.isFakeIconEnabled() || type <= 0 || type >= ALIASES.length) {
            return 0;
        }
        return type;
    }

    private static void setAliasEnabled(PackageManager pm, int index, boolean enabled) {
        ComponentName component = new ComponentName(PACKAGE, ALIASES[index]);
        int current = pm.getComponentEnabledSetting(component);
        boolean enabledNow = current == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                ? index == 0 : current == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        if (enabledNow != enabled) {
            pm.setComponentEnabledSetting(component, enabled
                            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
