package com.moloco.sdk.internal.error.crash.delivery

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.error.crash.data.local.CrashReportDao
import java.io.IOException

/**
 * Uploads one stored crash report: on success the row is deleted; a failed upload is counted and
 * the next try waits (30 s, doubling, at most 6 h). After [MAX_ATTEMPTS] failed uploads the report
 * is not tried again by the worker and stays stored.
 */
internal class CrashReportDeliverer(
    private val dao: CrashReportDao,
    private val transport: CrashReportTransport,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    companion object {
        private const val TAG = "CrashReportDeliverer"
        const val MAX_ATTEMPTS = 10
        private const val FIRST_BACKOFF_MS = 30_000L
        private const val MAX_BACKOFF_MS = 6 * 60 * 60 * 1000L
    }

    fun deliver(rowId: Long, source: String): DeliveryResult {
        val report = dao.getById(rowId) ?: return DeliveryResult.Dropped("no stored crash report $rowId")
        if (report.attemptCount >= MAX_ATTEMPTS) {
            return DeliveryResult.Dropped("upload failed $MAX_ATTEMPTS times; report ${report.eventId} stays stored")
        }
        val now = clock()
        if (report.notBeforeMs > now) {
            return DeliveryResult.Deferred(report.notBeforeMs)
        }
        return try {
            transport.upload(report.reportingUrl, report.reportJson)
            dao.deleteById(rowId)
            DeliveryResult.Delivered
        } catch (e: IOException) {
            val attempts = report.attemptCount + 1
            val notBefore = now + backoffMs(attempts)
            dao.updateDeliveryAttempt(rowId, attempts, notBefore)
            MolocoLogger.info(TAG, "Upload of crash report ${report.eventId} ($source) failed: ${e.message}")
            DeliveryResult.Deferred(notBefore)
        }
    }

    private fun backoffMs(attempts: Int): Long {
        val shift = (attempts - 1).coerceIn(0, 20)
        return (FIRST_BACKOFF_MS shl shift).coerceAtMost(MAX_BACKOFF_MS)
    }
}
