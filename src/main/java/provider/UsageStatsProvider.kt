package provider

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import cache.AppInfoCache
import cache.UsageStatsCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import range.DayRange
import sessions.PurchaseSession
import sessions.Session
import stats.ActivityUsageStats
import stats.AppUsageStats

/**
 * Reads the system's usage events (which activity came to the foreground when) and turns them into
 * sessions per app, per activity, and of the store's purchase screen per app. Needs usage access;
 * without it the system gives no events and every list is empty.
 */
class UsageStatsProvider internal constructor(
    context: Context,
    private val cache: UsageStatsCache?
) {

    private val context: Context = context.applicationContext

    /** One system usage event. */
    data class Event(val packageName: String, val className: String, val timestamp: Long, val type: Int)

    /** One activity in the foreground from [start] to [end]. */
    data class Visit(val packageName: String, val className: String, val start: Long, val end: Long)

    /** The apps used in [timeFrame], each with its foreground sessions. */
    suspend fun fetchStats(timeFrame: DayRange): List<AppUsageStats> = withContext(Dispatchers.IO) {
        appSessions(visits(timeFrame)).map { (packageName, sessions) ->
            AppUsageStats(packageName, appName(packageName), sessions)
        }
    }

    /** The activities used in [timeFrame], each with its foreground sessions. */
    suspend fun fetchActivityStats(timeFrame: DayRange): List<ActivityUsageStats> = withContext(Dispatchers.IO) {
        visits(timeFrame).groupBy { it.packageName to it.className }.map { (key, visits) ->
            ActivityUsageStats(key.first, key.second, appName(key.first),
                visits.map { Session(it.start, it.end - it.start) })
        }
    }

    /** The apps from which the store's purchase screen was opened in [timeFrame], with those sessions. */
    suspend fun fetchPurchaseStats(timeFrame: DayRange): List<AppUsageStats> = withContext(Dispatchers.IO) {
        purchaseSessions(visits(timeFrame)).map { (packageName, sessions) ->
            AppUsageStats(packageName, appName(packageName), sessions)
        }
    }

    private fun visits(timeFrame: DayRange): List<Visit> =
        buildVisits(events(timeFrame.start, timeFrame.end), timeFrame.end)

    private fun appName(packageName: String): String = AppInfoCache.get(context, packageName).label

    /** The events from [start] until [end] (exclusive), through the cache when there is one. */
    internal fun events(start: Long, end: Long): List<Event> =
        cache?.events(start, end, ::readEvents) ?: readEvents(start, end)

    private fun readEvents(start: Long, end: Long): List<Event> {
        if (end <= start) return emptyList()
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
            ?: return emptyList()
        val result = ArrayList<Event>()
        val events = manager.queryEvents(start, end) ?: return result
        val event = UsageEvents.Event()
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            if (event.eventType in TRACKED_TYPES) {
                result += Event(event.packageName ?: "", event.className ?: "", event.timeStamp, event.eventType)
            }
        }
        return result
    }

    companion object {
        const val ACTIVITY_RESUMED = 1
        const val ACTIVITY_PAUSED = 2
        private const val SCREEN_NON_INTERACTIVE = 16
        private const val ACTIVITY_STOPPED = 23
        private const val DEVICE_SHUTDOWN = 26
        private val TRACKED_TYPES =
            setOf(ACTIVITY_RESUMED, ACTIVITY_PAUSED, SCREEN_NON_INTERACTIVE, ACTIVITY_STOPPED, DEVICE_SHUTDOWN)

        /** Activity changes of one app closer together than this belong to one session. */
        private const val MERGE_GAP_MS = 2_000L
        private const val STORE_PACKAGE = "com.android.vending"

        /**
         * Pairs each activity's resume with its pause. Only one activity is in the foreground at a
         * time: a resume ends any other visit still open, and so does the screen going off. A visit
         * still open at the end lasts until [end].
         */
        internal fun buildVisits(events: List<Event>, end: Long): List<Visit> {
            val visits = ArrayList<Visit>()
            val open = LinkedHashMap<Pair<String, String>, Long>()
            fun close(key: Pair<String, String>, start: Long, at: Long) {
                if (at > start) visits += Visit(key.first, key.second, start, at)
            }
            for (event in events.sortedBy { it.timestamp }) {
                val key = event.packageName to event.className
                when (event.type) {
                    ACTIVITY_RESUMED -> {
                        open.entries.filter { it.key != key }.forEach { close(it.key, it.value, event.timestamp) }
                        open.keys.retainAll(setOf(key))
                        open.getOrPut(key) { event.timestamp }
                    }
                    ACTIVITY_PAUSED, ACTIVITY_STOPPED -> open.remove(key)?.let { close(key, it, event.timestamp) }
                    else -> {
                        open.forEach { (openKey, start) -> close(openKey, start, event.timestamp) }
                        open.clear()
                    }
                }
            }
            open.forEach { (key, start) -> close(key, start, end) }
            return visits.sortedBy { it.start }
        }

        /** Each app's sessions: its activities following each other with no other app in between. */
        internal fun appSessions(visits: List<Visit>): Map<String, List<Session>> {
            val sessions = LinkedHashMap<String, MutableList<Session>>()
            var packageName: String? = null
            var start = 0L
            var end = 0L
            fun emit() {
                packageName?.let { sessions.getOrPut(it) { ArrayList() } += Session(start, end - start) }
            }
            for (visit in visits) {
                if (visit.packageName == packageName && visit.start - end <= MERGE_GAP_MS) {
                    end = maxOf(end, visit.end)
                } else {
                    emit()
                    packageName = visit.packageName
                    start = visit.start
                    end = visit.end
                }
            }
            emit()
            return sessions
        }

        /**
         * The store's purchase screens, each counted for the app that was in the foreground before
         * it (the app that asked for the purchase).
         */
        internal fun purchaseSessions(visits: List<Visit>): Map<String, List<PurchaseSession>> {
            val sessions = LinkedHashMap<String, MutableList<PurchaseSession>>()
            var buyer: String? = null
            for (visit in visits) {
                if (!isPurchaseScreen(visit)) {
                    if (visit.packageName != STORE_PACKAGE) buyer = visit.packageName
                    continue
                }
                val app = buyer ?: continue
                val list = sessions.getOrPut(app) { ArrayList() }
                val last = list.lastOrNull()
                if (last != null && visit.start - last.endTime <= MERGE_GAP_MS) {
                    list[list.size - 1] = PurchaseSession(last.startTime, maxOf(last.endTime, visit.end) - last.startTime)
                } else {
                    list += PurchaseSession(visit.start, visit.end - visit.start)
                }
            }
            return sessions
        }

        private fun isPurchaseScreen(visit: Visit): Boolean =
            visit.packageName == STORE_PACKAGE && visit.className.contains("billing", ignoreCase = true)
    }
}
