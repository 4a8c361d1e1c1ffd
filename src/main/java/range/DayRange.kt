package range

import time.TimeSource

/**
 * A stretch of whole days up to now: from the start of the first day (days begin at the reset hour)
 * until the moment the range was made.
 */
data class DayRange(val start: Long, val end: Long) {

    val timeRange: LongRange
        get() = start..end

    companion object {

        /** Since the start of the current day. */
        fun today(resetHour: Int = 0): DayRange = lastDays(1, resetHour)

        /** The current day and the days before it, [weeks] * 7 days in all. */
        fun lastWeeks(weeks: Int, resetHour: Int = 0): DayRange = lastDays(weeks * 7, resetHour)

        /** The current day and the [days] - 1 days before it. */
        fun lastDays(days: Int, resetHour: Int = 0): DayRange {
            require(days > 0) { "A day range holds at least one day" }
            require(resetHour in 0..23) { "The reset hour is an hour of the day" }
            val now = TimeSource.now()
            val firstDay = TimeSource.daysBefore(TimeSource.startOfDay(now, resetHour), days - 1)
            return DayRange(firstDay, now)
        }
    }
}
