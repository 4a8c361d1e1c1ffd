/*
 * Background WorkManager job that asks the application, cast to AppClass, to set up its ad
 * managers.
 */
package com.eldedex.applock.utils

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.eldedex.applock.AppClass

class AdLoadWorkerManager(
    context: Context, workerParams: WorkerParameters
) : Worker(context, workerParams) {
    /**
     * Worker runs this synchronously on WorkManager's background executor, so initAdManagers
     * blocks only this job's thread.
     */
    override fun doWork(): ListenableWorker.Result {
        // Failures are swallowed; the worker always reports success.
        runCatching {
            (applicationContext as AppClass).initAdManagers()
        }
        return ListenableWorker.Result.success()
    }
}
