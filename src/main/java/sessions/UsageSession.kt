package sessions

import stats.PackageItem

/**
 * One row of a usage timeline: a session of an app ([name] = the app's name) or of one of its
 * activities ([name] = the activity's class name), with the time span of the whole app or activity.
 */
data class UsageSession(
    override val packageName: String,
    val name: String,
    val startTime: Long,
    val duration: Long,
    val appStartTime: Long,
    val appEndTime: Long,
    val sortKey: Long?
) : PackageItem {

    /** The activity's class name without its package prefix. */
    val className: String
        get() = name.removePrefix("$packageName.")
}
