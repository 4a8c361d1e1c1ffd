package sessions

/** A stretch of time in the foreground: start and length in milliseconds. */
open class Session(val startTime: Long, val duration: Long) {

    val endTime: Long
        get() = startTime + duration

    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as Session).startTime == startTime &&
            other.duration == duration

    override fun hashCode(): Int = 31 * startTime.hashCode() + duration.hashCode()

    override fun toString(): String = "${javaClass.simpleName}(startTime=$startTime, duration=$duration)"
}
