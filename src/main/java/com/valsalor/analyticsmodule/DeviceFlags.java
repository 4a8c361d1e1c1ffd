package com.valsalor.analyticsmodule;

import unnamed.DebugFlags;

/** Platform features the lock screens rely on (see DebugFlags). */
public final class DeviceFlags {
    /** A screen can take its own task out of the recent apps (API 21). */
    public static final boolean supportsAppTasks = DebugFlags.excludeFromRecents;
    /** The fingerprint start comes to the lock screen as a local broadcast (Android 6 to 9). */
    public static final boolean useLocalBroadcasts = DebugFlags.marshmallowFingerprint;

    private DeviceFlags() {
    }
}
