/*
 * Runs as a background job that delivers one stored crash report. It first reads the last-known
 * delivery setting, then the row id and event id from its input data. A disabled setting stops the
 * work, an unknown one retries, and missing input ends quietly. Otherwise a deliverer built from
 * module factories attempts delivery, and a deferral becomes either a newly scheduled follow-up
 * job or a retry.
 */
package com.moloco.sdk.internal.error.crash.delivery

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.moloco.sdk.internal.MolocoLogger

internal class CrashReportUploadWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    companion object {
        private const val TAG = "CrashReportUploadWorker"
    }

    /**
     * Delivers the crash report row named in the input data, honouring the
     * last-known delivery config. Gives up after 10 attempts.
     */
    override suspend fun doWork(): Result {
        return try {
            val opResultDeferred = CrashReportConfig.readDeliveryEnabled(applicationContext)
            val deferredRowId = inputData.getLong("crash_report_row_id", -1L)
            val deferredEventId = inputData.getString("crash_report_event_id")

            // The config branches come first, so a disabled or unknown setting decides the result
            // even when the input has no row to deliver.
            when {
                opResultDeferred == false -> { // Config explicitly says no delivery
                    MolocoLogger.info(TAG, "Crash report delivery disabled by last-known config — stopping")
                    Result.failure()
                }
                opResultDeferred == null -> { // Config not yet known
                    MolocoLogger.info(TAG, "Crash report delivery deferred — config not yet known")
                    // runAttemptCount starts at 0, so runs 0 to 9 retry and the run with count 10
                    // fails.
                    if (runAttemptCount >= 10) Result.failure() else Result.retry()
                }
                deferredRowId == -1L || deferredEventId == null -> Result.success() // Nothing to deliver
                else -> {
                    val deliverer = DeliveryModule.factories.delivererFactory().invoke(applicationContext)
                    when (val result = deliverer.deliver(deferredRowId, source = "workmanager")) {
                        is DeliveryResult.Delivered -> Result.success()
                        is DeliveryResult.Dropped -> {
                            MolocoLogger.info(TAG, "Crash report dropped: ${result.reason}")
                            Result.success()
                        }
                        is DeliveryResult.Deferred -> scheduleDelivery(deferredRowId, deferredEventId, result.notBeforeMs)
                    }
                }
            }
        } catch (t: Throwable) {
            // Any thrown error, including one from the deliverer, counts as a failed attempt under
            // the same attempt limit.
            MolocoLogger.error(TAG, "Crash report delivery attempt failed", t)
            if (runAttemptCount >= 10) Result.failure() else Result.retry()
        }
    }

    private fun scheduleDelivery(deferredRowId: Long, deferredEventId: String, notBeforeMs: Long?): Result {
        val nowMs = System.currentTimeMillis()
        // For example, with notBeforeMs 5000 ms ahead, a follow-up is scheduled with a 5000 ms
        // delay; a null or already-passed time falls through to a plain retry.
        return if (notBeforeMs != null && notBeforeMs > nowMs) {
            val scheduler = DeliveryModule.factories.schedulerFactory().invoke(applicationContext)
            scheduler.schedule(deferredRowId, deferredEventId, notBeforeMs - nowMs)
            // Worker finished cleanly; the scheduler enqueued a follow-up.
            Result.success()
        } else {
            Result.retry()
        }
    }
}
