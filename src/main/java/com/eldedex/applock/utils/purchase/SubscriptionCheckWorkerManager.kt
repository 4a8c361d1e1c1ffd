/*
 * WorkManager worker that refreshes the shared premium state and then returns success, so
 * WorkManager does not retry it.
 */
package com.eldedex.applock.utils.purchase

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import unnamed.PremiumState

class SubscriptionCheckWorkerManager(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        PremiumState.INSTANCE.refresh()
        return Result.success()
    }
}
