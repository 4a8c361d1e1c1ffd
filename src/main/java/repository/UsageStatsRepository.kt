package repository

import android.content.Context
import builder.UsageStatsBuilder
import range.DayRange
import stats.ActivityUsageStats
import stats.AppUsageStats
import unnamed.UsageAccess

/** What the usage screens show: app, activity and purchase usage of a day range, from the system's usage events. */
class UsageStatsRepository(context: Context) {

    private val context: Context = context.applicationContext
    private val provider = UsageStatsBuilder(this.context).build(cacheEnabled = true)
    private val prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The hour of the day (0-23) at which a new day starts for the usage totals. */
    var resetTime: Int
        get() = prefs.getInt(KEY_RESET_HOUR, 0)
        set(value) {
            require(value in 0..23) { "The reset hour is an hour of the day" }
            prefs.edit().putInt(KEY_RESET_HOUR, value).apply()
        }

    /** Whether the user let this app read usage statistics (without it there are no events). */
    val hasUsageAccess: Boolean
        get() = UsageAccess.isGranted(context)

    suspend fun getAppUsage(dayRange: DayRange): List<AppUsageStats> = provider.fetchStats(dayRange)

    suspend fun getActivityUsage(dayRange: DayRange): List<ActivityUsageStats> = provider.fetchActivityStats(dayRange)

    suspend fun getPurchaseSessions(dayRange: DayRange): List<AppUsageStats> = provider.fetchPurchaseStats(dayRange)

    private companion object {
        /** The usage SDK's preferences file. */
        const val PREFS = "usage_sdk"
        const val KEY_RESET_HOUR = "day_reset_hour"
    }
}
