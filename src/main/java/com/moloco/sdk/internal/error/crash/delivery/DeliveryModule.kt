package com.moloco.sdk.internal.error.crash.delivery

import android.content.Context
import com.moloco.sdk.internal.error.crash.data.local.CrashReportDb

/** Makes the parts the upload worker uses, each for a context. */
internal object DeliveryModule {
    val factories = Factories()

    class Factories {
        fun delivererFactory(): (Context) -> CrashReportDeliverer = { context ->
            CrashReportDeliverer(CrashReportDb.getOrCreate(context).crashReportDao(), CrashReportTransport())
        }

        fun schedulerFactory(): (Context) -> CrashReportScheduler = { context -> CrashReportScheduler(context) }
    }
}
