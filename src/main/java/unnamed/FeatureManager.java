package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Premium features that a user without premium has been given for free (for example as a reward).
 * The free unlocks are kept in the preferences, one flag per feature. Premium users need no free
 * unlock: nothing is stored for them, so a feature they used closes again with the subscription.
 */
public final class FeatureManager {
    /** The theme options of the customize tab (colours, AMOLED black, theme mode). */
    public static final String THEME = "theme";

    private static final String KEY_PREFIX = "free_feature_unlocked.";
    private static final FeatureManager INSTANCE = new FeatureManager();

    private FeatureManager() {
    }

    @NonNull
    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    /** Whether the feature was unlocked for free. */
    public boolean isEnabled(@NonNull Context context, @NonNull String feature) {
        ensurePrefs(context);
        return AppPrefs.getBoolean(KEY_PREFIX + feature, false);
    }

    /**
     * The feature is in use by a user who may use it: for a user without premium this keeps it
     * unlocked for free; for a premium user nothing is stored.
     */
    public void activate(@NonNull Context context, @NonNull String feature) {
        if (PremiumState.INSTANCE.isPremium()) {
            return;
        }
        ensurePrefs(context);
        AppPrefs.putBoolean(KEY_PREFIX + feature, true);
    }

    private static void ensurePrefs(Context context) {
        if (!AppPrefs.isInitialized()) {
            AppPrefs.initialize(context);
        }
    }

    /** The intruder selfie photos (shown unblurred). */
    public static final String INTRUDER_SELFIE = "intruder_selfie";
}
