package com.dramevo.usage.debug.fragment.usagelist

import com.dramevo.usage.UsageSdk
import time.TimeSource

/** The apps used since the last flush: what the next flush records. Before the first flush, today's. */
class DataCollectionUsageListUploadPreppedFragment : DataCollectionUsageListTodayFragment() {

    override val minTimestamp: Long by lazy {
        val lastFlush = UsageSdk.getLastFlushTime(requireContext())
        if (lastFlush > 0) lastFlush else TimeSource.startOfDay(TimeSource.now(), 0)
    }
}
