package unnamed;

import android.os.Build;

/**
 * Platform features the views rely on, decided once from the running API level.
 */
public final class FeatureFlags {
    /** RippleDrawable backgrounds (API 21). */
    public static final boolean supportsRipple = Build.VERSION.SDK_INT >= 21;
    /** Outline clipping, so buttons and cards can drop the paddings kept for pre-21 shadows. */
    public static final boolean clipFixEnabled = Build.VERSION.SDK_INT >= 21;
    /** Rounded cards as pills (half the height), which needs outline clipping. */
    public static final boolean pillShapeEnabled = Build.VERSION.SDK_INT >= 21;
    /** Fonts given as resources in the theme's fontFamily (API 26). */
    public static final boolean customFontEnabled = Build.VERSION.SDK_INT >= 26;

    private FeatureFlags() {
    }
}
