package hg;

import androidx.annotation.Nullable;

/**
 * What the main screen still has to do when the user comes back from a permission screen of the
 * system settings. One overlay step and one usage-access step can wait at a time.
 */
public final class PendingActions {

    /** Why the overlay ("display over other apps") screen was opened. */
    public enum OverlayPending {
        /** From the home overlay card, after it was cancelled. */
        HOME_OVERLAY_PENDING,
        /** From the permission popup shown on the first start. */
        FIRST_POPUP_OVERLAY_PENDING
    }

    /** Why the usage access screen was opened. */
    public enum UsagePending {
        /** From the main screen's permission steps. */
        HOME_USAGE_STATS_PENDING
    }

    @Nullable
    private static OverlayPending overlayPending;
    @Nullable
    private static UsagePending usagePending;

    private PendingActions() {
    }

    public static void setPending(@Nullable OverlayPending pending) {
        overlayPending = pending;
    }

    public static void setPending(@Nullable UsagePending pending) {
        usagePending = pending;
    }

    /** The waiting overlay step, which is cleared. */
    @Nullable
    public static OverlayPending consumeOverlayPending() {
        OverlayPending pending = overlayPending;
        overlayPending = null;
        return pending;
    }

    /** The waiting usage-access step, which is cleared. */
    @Nullable
    public static UsagePending consumeUsagePending() {
        UsagePending pending = usagePending;
        usagePending = null;
        return pending;
    }
}
