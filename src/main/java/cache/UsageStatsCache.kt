package cache

import provider.UsageStatsProvider

/**
 * The system usage events read per range start, kept in memory until [clear]: a later read of a
 * range with the same start asks the system only for the events after the cached ones.
 */
object UsageStatsCache {

    private class Entry(val events: MutableList<UsageStatsProvider.Event>, var readUntil: Long)

    private val entries = HashMap<Long, Entry>()

    /** The events from [start] until [end] (exclusive); [read] fetches a span from the system. */
    @Synchronized
    fun events(
        start: Long,
        end: Long,
        read: (Long, Long) -> List<UsageStatsProvider.Event>
    ): List<UsageStatsProvider.Event> {
        val entry = entries[start]
        if (entry == null) {
            val events = read(start, end)
            entries[start] = Entry(events.toMutableList(), end)
            return events
        }
        if (end > entry.readUntil) {
            entry.events += read(entry.readUntil, end)
            entry.readUntil = end
        }
        return entry.events.filter { it.timestamp < end }
    }

    @Synchronized
    fun clear() {
        entries.clear()
    }
}
