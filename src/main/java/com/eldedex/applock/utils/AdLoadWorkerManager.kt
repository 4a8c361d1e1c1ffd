package com.eldedex.applock.utils

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import o2.AdLoader
import o2.AdConfig

class AdLoadWorkerManager(
    context: Context, workerParams: WorkerParameters
) : Worker(context, workerParams) {
    /**
     * WorkManager calls this on a background thread.
     */
    override fun doWork(): ListenableWorker.Result {
        // Failures are swallowed; the worker always reports success.
        runCatching {
            // If initialize throws, the builder below never starts, since both calls share one
            // runCatching block.
            AdLoader.initialize(applicationContext)
            AdConfig.getInstance().Builder().build().start()
        }
        return ListenableWorker.Result.success()
    }
}
