package unnamed;

import android.os.Build;

/**
 * Workarounds switched by the running API level.
 */
public final class DebugFlags {
    /** Letter spacing can be reset on buttons (API 21). */
    public static final boolean letterSpacingFix = Build.VERSION.SDK_INT >= 21;
    /** CardView pads content for corners only before API 21, where clipping is missing. */
    public static final boolean disableCornerOverlap = Build.VERSION.SDK_INT >= 21;
    /** View.isAttachedToWindow exists from API 19. */
    public static final boolean useFrameworkAttachCheck = Build.VERSION.SDK_INT >= 19;

    private DebugFlags() {
    }
}
