package time

import java.util.Calendar

/** The clock of the usage SDK and the day boundaries it counts in (local time, a day may start at any hour). */
object TimeSource {

    fun now(): Long = System.currentTimeMillis()

    /** The last moment at or before [timestamp] when the clock showed [resetHour]:00. */
    fun startOfDay(timestamp: Long, resetHour: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        calendar.set(Calendar.HOUR_OF_DAY, resetHour)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        if (calendar.timeInMillis > timestamp) {
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }
        return calendar.timeInMillis
    }

    /** The same clock time [days] calendar days earlier (days differ in length across a DST switch). */
    fun daysBefore(timestamp: Long, days: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        calendar.add(Calendar.DAY_OF_YEAR, -days)
        return calendar.timeInMillis
    }
}
