/*
 * Exposes per-app usage stats for the last three days as LiveData, fetched from the given
 * UsageStatsProvider inside viewModelScope.
 */
package com.dramevo.usage.debug.fragment.usagelist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import provider.UsageStatsProvider
import stats.AppUsageStats
import range.DayRange

internal class UsageListViewModel(
    private val usageStatsProvider: UsageStatsProvider
) : ViewModel() {

    private val mutableAppStats = MutableLiveData<List<AppUsageStats>>()
    val appStats: LiveData<List<AppUsageStats>> get() = mutableAppStats

    fun loadStats() = viewModelScope.launch {
        val last3Days = DayRange.lastDays(3)
        // viewModelScope runs on the main thread, so setting value directly is allowed. Each call
        // replaces the previous list.
        mutableAppStats.value = usageStatsProvider.fetchStats(timeFrame = last3Days)
    }
}
