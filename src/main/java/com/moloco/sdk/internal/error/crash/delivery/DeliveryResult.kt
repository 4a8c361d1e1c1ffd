package com.moloco.sdk.internal.error.crash.delivery

/** What one delivery attempt of a stored crash report came to. */
internal sealed class DeliveryResult {
    /** Uploaded; the report left the store. */
    object Delivered : DeliveryResult()

    /** Not to be tried again by this run (no such report, or too many failed uploads). */
    data class Dropped(val reason: String) : DeliveryResult()

    /** To be tried again, not before [notBeforeMs] (null: whenever the retry comes). */
    data class Deferred(val notBeforeMs: Long?) : DeliveryResult()
}
