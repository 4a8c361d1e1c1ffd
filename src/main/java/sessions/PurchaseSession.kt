package sessions

/** A stretch of time the store's purchase screen was open on top of an app. */
class PurchaseSession(startTime: Long, duration: Long) : Session(startTime, duration)
