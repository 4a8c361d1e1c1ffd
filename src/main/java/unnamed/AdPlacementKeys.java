package unnamed;

import androidx.annotation.NonNull;

/**
 * Keys of the remote configuration that tune the ad places.
 */
public final class AdPlacementKeys {
    private static final String TOUCH_BLOCK_DURATION = "ad_touch_block_duration";
    private static final String NON_CLICKABLE_AREAS = "ad_non_clickable_areas";

    private AdPlacementKeys() {
    }

    /** Seconds, after an ad is shown, during which touches on its non-clickable areas are blocked. */
    @NonNull
    public static String touchBlockDurationKey() {
        return TOUCH_BLOCK_DURATION;
    }

    /** The ad's non-clickable areas: cells 1-16 of a 4 x 4 grid, row by row, separated by commas. */
    @NonNull
    public static String nonClickableAreasKey() {
        return NON_CLICKABLE_AREAS;
    }
}
