package unnamed;

import androidx.annotation.NonNull;

/**
 * What the interstitial screens (BaseInterstitialVisible/InvisibleActivity) open for; passed to
 * them as the ordinal in extra "a".
 */
public enum LockMode {
    /** The suggestions screen, opened from the lock screen's suggestions button. */
    SUGGESTIONS,
    /** The premium offer. */
    GET_PREMIUM,
    /** The "lock the new app?" popup. */
    LOCK_POPUP;

    /** The mode of an ordinal from an intent; an unknown one gives SUGGESTIONS. */
    @NonNull
    public static LockMode fromOrdinal(int ordinal) {
        LockMode[] modes = values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : SUGGESTIONS;
    }

    /** The ad unit of the full-screen ad these screens may show, to preload it. */
    @NonNull
    public String getKey() {
        return AdUnitIds.interstitial();
    }

    /** Where the screen opened for this mode was reached from, for the screen views it reports. */
    @NonNull
    public String getRedirectSource() {
        switch (this) {
            case GET_PREMIUM:
                return "lock_screen_premium";
            case LOCK_POPUP:
                return "new_app_lock_popup";
            case SUGGESTIONS:
            default:
                return "lock_screen_suggestions";
        }
    }
}
