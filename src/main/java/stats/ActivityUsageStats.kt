package stats

import sessions.Session

/** The foreground sessions of one activity (screen) of an app; [title] is the app's name. */
data class ActivityUsageStats(
    override val packageName: String,
    val activityName: String,
    val title: String,
    val sessions: List<Session>
) : PackageItem {

    val totalTime: Long
        get() = sessions.sumOf { it.duration }

    val firstTime: Long
        get() = sessions.minOfOrNull { it.startTime } ?: 0L

    val lastTime: Long
        get() = sessions.maxOfOrNull { it.endTime } ?: 0L

    /** Timelines list the most recently used activities first. */
    val sortKey: Long?
        get() = lastTime
}
