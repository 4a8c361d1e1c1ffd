package builder

import android.content.Context
import cache.UsageStatsCache
import provider.UsageStatsProvider

/** Makes the usage statistics reader, with or without the in-memory event cache. */
class UsageStatsBuilder(context: Context) {

    private val context: Context = context.applicationContext

    fun build(cacheEnabled: Boolean = true): UsageStatsProvider =
        UsageStatsProvider(context, if (cacheEnabled) UsageStatsCache else null)
}
