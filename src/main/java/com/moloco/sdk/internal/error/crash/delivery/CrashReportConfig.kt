package com.moloco.sdk.internal.error.crash.delivery

import android.content.Context

/**
 * The last-known crash report config, as the SDK's config fetch stored it in its preferences
 * (no fetch reaches a server from here, so it stays unknown unless stored before).
 */
internal object CrashReportConfig {
    private const val PREFS = "moloco_crash_report_config"
    private const val KEY_DELIVERY_ENABLED = "delivery_enabled"

    /** Whether stored crash reports may be uploaded: null while no config is known. */
    fun readDeliveryEnabled(context: Context): Boolean? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return if (prefs.contains(KEY_DELIVERY_ENABLED)) prefs.getBoolean(KEY_DELIVERY_ENABLED, false) else null
    }
}
