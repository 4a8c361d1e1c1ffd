package com.moloco.sdk.internal

import android.util.Log

/** The SDK's log: Logcat under the tag "Moloco", each message led by the caller's tag. */
internal object MolocoLogger {
    private const val LOG_TAG = "Moloco"

    fun info(tag: String, message: String) {
        Log.i(LOG_TAG, "[$tag] $message")
    }

    fun error(tag: String, message: String, error: Throwable? = null) {
        Log.e(LOG_TAG, "[$tag] $message", error)
    }
}
