package com.moloco.sdk.internal.error.crash.delivery

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/** Queues the upload of a stored crash report (one chain per report) for when a network is there. */
internal class CrashReportScheduler(private val context: Context) {
    companion object {
        fun workName(eventId: String) = "crash_report_upload_$eventId"
    }

    fun schedule(rowId: Long, eventId: String, delayMs: Long) {
        val request = OneTimeWorkRequest.Builder(CrashReportUploadWorker::class.java)
            .setInitialDelay(delayMs.coerceAtLeast(0L), TimeUnit.MILLISECONDS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(
                Data.Builder()
                    .putLong("crash_report_row_id", rowId)
                    .putString("crash_report_event_id", eventId)
                    .build()
            )
            .build()
        // Appended, so a worker that schedules its own follow-up is not cancelled by it.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(workName(eventId), ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }
}
