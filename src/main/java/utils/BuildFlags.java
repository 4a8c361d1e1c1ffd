package utils;

import unnamed.DebugFlags;

/** The core fragments' build switches, under the name they use; the values are {@link DebugFlags}'. */
public final class BuildFlags {
    private BuildFlags() {
    }

    /** Permission requests are skipped (never in this build). */
    public static final boolean permissionsDisabled = DebugFlags.permissionsDisabled;
    /** The fragments report window focus changes of their view tree. */
    public static final boolean windowFocusFix = DebugFlags.trackWindowFocus;
}
