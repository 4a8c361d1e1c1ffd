package unnamed;

import androidx.annotation.NonNull;

/**
 * The ad units of the app, by place.
 */
public final class AdUnitIds {
    private static final String BANNER = "al_banner";
    private static final String INTERSTITIAL = "al_interstitial";
    private static final String NATIVE = "al_native";
    private static final String AFTER_LOCK = "al_after_lock_interstitial";

    private AdUnitIds() {
    }

    /** Banner shown on the app's screens. */
    @NonNull
    public static String banner() {
        return BANNER;
    }

    /** Full-screen ad shown between screens. */
    @NonNull
    public static String interstitial() {
        return INTERSTITIAL;
    }

    /** Native ad shown in lists and on the after-lock screen. */
    @NonNull
    public static String nativeUnitId() {
        return NATIVE;
    }

    /** Full-screen ad of the after-lock screen. */
    @NonNull
    public static String afterLockUnitId() {
        return AFTER_LOCK;
    }
}
