package com.dramevo.usage

import android.content.Context
import builder.UsageStatsBuilder
import cache.AppInfoCache
import com.dramevo.usagestats.database.UsageStatsDatabase
import com.dramevo.usagestats.database.entity.AppInfoEntity
import com.dramevo.usagestats.database.entity.DailyUsageStatsEntity
import com.dramevo.usagestats.database.entity.IAPSessionEntity
import com.dramevo.usagestats.database.entity.UsageEventEntity
import provider.UsageStatsProvider
import repository.UsageStatsRepository
import time.TimeSource
import java.util.concurrent.TimeUnit

/**
 * Records the usage since the last flush in the usage database (what an upload would send):
 * the foreground events, each day's total per app, the purchase sessions and the apps seen.
 * Keeps [RETENTION_DAYS] days.
 */
internal object UsageCollector {

    private const val RETENTION_DAYS = 30L

    /** Blocking; [since] = the end of the previous flush, 0 for the first one (which records today). */
    fun collect(context: Context, since: Long, now: Long) {
        val provider = UsageStatsBuilder(context).build(cacheEnabled = false)
        val resetHour = UsageStatsRepository(context).resetTime
        // Whole days are recounted, so the first day's total also holds what came before [since].
        val firstDay = TimeSource.startOfDay(if (since > 0) since else now, resetHour)
        val events = provider.events(firstDay, now)
        val visits = UsageStatsProvider.buildVisits(events, now)

        val newEvents = events
            .filter { it.timestamp >= since && it.packageName.isNotEmpty() &&
                (it.type == UsageStatsProvider.ACTIVITY_RESUMED || it.type == UsageStatsProvider.ACTIVITY_PAUSED) }
            .map { UsageEventEntity(it.packageName, it.timestamp, it.type) }
        val appSessions = UsageStatsProvider.appSessions(visits)
        val daily = HashMap<Pair<Long, String>, Long>()
        appSessions.forEach { (packageName, sessions) ->
            sessions.forEach {
                val key = TimeSource.startOfDay(it.startTime, resetHour) to packageName
                daily[key] = (daily[key] ?: 0L) + it.duration
            }
        }
        val purchases = UsageStatsProvider.purchaseSessions(visits).flatMap { (packageName, sessions) ->
            sessions.filter { it.startTime >= since }.map { IAPSessionEntity(packageName, it.startTime, it.duration) }
        }
        val apps = (appSessions.keys + purchases.map { it.packageName }).map {
            val info = AppInfoCache.get(context, it)
            AppInfoEntity(it, info.label, info.isSystemApp, info.installTime)
        }

        val database = UsageStatsDatabase.getInstance(context)
        try {
            database.runInTransaction {
                database.usageEventDao().insertAll(newEvents)
                database.dailyUsageStatsDao().deleteFrom(firstDay)
                database.dailyUsageStatsDao().insertAll(daily.map { (key, total) ->
                    DailyUsageStatsEntity(key.first, key.second, total)
                })
                database.iapSessionDao().insertAll(purchases)
                database.appInfoDao().insertAll(apps)

                val cutoff = now - TimeUnit.DAYS.toMillis(RETENTION_DAYS)
                database.usageEventDao().deleteOlderThan(cutoff)
                database.dailyUsageStatsDao().deleteOlderThan(cutoff)
                database.iapSessionDao().deleteOlderThan(cutoff)
                database.notificationEventDao().deleteOlderThan(cutoff)
            }
        } finally {
            database.close()
        }
    }
}
