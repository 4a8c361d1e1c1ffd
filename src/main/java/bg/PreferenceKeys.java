package bg;

import androidx.annotation.NonNull;

/**
 * Names of the app's switchable features (as AppClass.getFeature and isFeatureEnabled take them).
 */
public final class PreferenceKeys {
    private static final String PRIVATE_BROWSER = "private_browser";
    private static final String PERMISSIONLESS = "permissionless_activation";

    private PreferenceKeys() {
    }

    /** The private browser and its launcher icon. */
    @NonNull
    public static String privateBrowser() {
        return PRIVATE_BROWSER;
    }

    /** Offering to use the app without its permissions. */
    @NonNull
    public static String permissionless() {
        return PERMISSIONLESS;
    }
}
