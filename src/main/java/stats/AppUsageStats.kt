package stats

import sessions.Session

/** The foreground sessions of one app in a time range (for purchase statistics: its purchase sessions). */
data class AppUsageStats(
    override val packageName: String,
    val appName: String,
    val sessions: List<Session>
) : PackageItem {

    /** Milliseconds in the foreground, all sessions together. */
    val totalTime: Long
        get() = sessions.sumOf { it.duration }

    /** Start of the first session, 0 without sessions. */
    val firstTime: Long
        get() = sessions.minOfOrNull { it.startTime } ?: 0L

    /** End of the last session, 0 without sessions. */
    val lastTime: Long
        get() = sessions.maxOfOrNull { it.endTime } ?: 0L

    /** The sessions that started inside [range]. */
    fun sessionsIn(range: LongRange): List<Session> = sessions.filter { it.startTime in range }
}
