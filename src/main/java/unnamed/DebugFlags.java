package unnamed;

import android.os.Build;

/**
 * Workarounds switched by the running API level.
 */
public final class DebugFlags {
    /** Letter spacing can be reset on buttons (API 21). */
    public static final boolean letterSpacingFix = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /** CardView pads content for corners only before API 21, where clipping is missing. */
    public static final boolean disableCornerOverlap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /** View.isAttachedToWindow exists from API 19. */
    public static final boolean useFrameworkAttachCheck = Build.VERSION.SDK_INT >= 19;

    private DebugFlags() {
    }

    /** Lollipop (API 21) or newer: elevation, system bar backgrounds. */
    public static final boolean isLollipopOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /** Exactly API 26, where translucent activities may not fix their orientation. */
    public static final boolean IS_SDK_26 = Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    /**
     * The app is a debuggable build (android:debuggable), read from the application once the
     * preferences know the application context; false before that.
     */
    public static final boolean DEBUG = AppPrefs.getContext() != null
            && (AppPrefs.getContext().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;

    /** Permission requests of the base screens are issued (never skipped in this build). */
    public static final boolean permissionsDisabled = false;
    /** Edge-to-edge content with inset padding needs window insets and bar colours (API 21). */
    public static final boolean insetsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * The base activity forwards window focus to its fragments. Off: the base fragments follow
     * their own view tree's focus (trackWindowFocus), which would otherwise report twice.
     */
    public static final boolean fragmentFocusEnabled = false;
    /** The base fragments report window focus changes of their view tree. */
    public static final boolean trackWindowFocus = true;

    /** Lock screens hide their task from the recent apps (AppTask.setExcludeFromRecents, API 21). */
    public static final boolean excludeFromRecents = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Lock screens also start fingerprint reading on the local MARSHMALLOW_FINGERPRINT broadcast
     * (API 23 to 28, before the platform asked for a foreground app).
     */
    public static final boolean marshmallowFingerprint = Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29;

    // ---- Lock service -------------------------------------------------------------------
    /** Debug: the overlay lock is treated as allowed even without the overlay permission. Off. */
    public static final boolean forceOverlay = false;
    /** Debug: every device lock cancels the overlay's fingerprint listening. Off. */
    public static final boolean cancelOnAnyLock = false;
    /** A refused foreground start (Android 12 background limits) stops the service instead of crashing it. */
    public static final boolean guardForegroundStart = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    /** Debug: the overlay lock is used for every app, settings screens too. Off. */
    public static final boolean lockEverything = false;
    /** The overlay lock is sized to the display area the system bars leave free (measured by a probe window). */
    public static final boolean measureWindowInsets = Build.VERSION.SDK_INT >= 23;


    /** The boost screen ends with the animated tick (else the tinted static tick image follows the radar). */
    public static final boolean hasTickAnimation = true;

    /** The boost screen's static tick image is the vector icon tinted in the accent colour. */
    public static final boolean hasVectorIcon = true;
}
