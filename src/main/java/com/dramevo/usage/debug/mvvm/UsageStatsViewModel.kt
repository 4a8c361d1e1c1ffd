/*
 * Loads usage figures from the repository in viewModelScope coroutines, filters and orders them,
 * and publishes each result to its own LiveData. Each load returns the launched Job and replaces
 * its whole list on completion. Both session loaders write the same list, so whichever finishes
 * last decides what usageSessionList shows.
 */
package com.dramevo.usage.debug.mvvm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import sessions.UsageSession
import stats.ActivityUsageStats
import stats.AppUsageStats
import kotlinx.coroutines.launch
import repository.UsageStatsRepository
import range.DayRange

internal class UsageStatsViewModel(
    private val repository: UsageStatsRepository
) : ViewModel() {

    /**
     * Each private MutableLiveData is written only by its load method; the public getter exposes
     * it read-only.
     */
    private val mutableAppUsageStatsList = MutableLiveData<List<AppUsageStats>>()
    val appUsageStatsList: LiveData<List<AppUsageStats>> get() = mutableAppUsageStatsList
    private val mutableActivityUsageStatsList = MutableLiveData<List<ActivityUsageStats>>()
    val activityUsageStatsList: LiveData<List<ActivityUsageStats>> get() = mutableActivityUsageStatsList
    private val mutablePurchaseSessionList = MutableLiveData<List<AppUsageStats>>()
    val purchaseSessionList: LiveData<List<AppUsageStats>> get() = mutablePurchaseSessionList
    private val mutableUsageSessionList = MutableLiveData<List<UsageSession>>()
    val usageSessionList: LiveData<List<UsageSession>> get() = mutableUsageSessionList

    /**
     * Kotlin's sortedBy is stable, so the last sort is the primary key: ascending lastTime, then
     * firstTime, then larger totalTime first. For example (lastTime, firstTime, totalTime) of
     * (5,1,10), (5,1,30), (3,2,7) come out as (3,2,7), (5,1,30), (5,1,10).
     */
    fun loadAppUsage(dayRange: DayRange) = viewModelScope.launch {
        val usageList: List<AppUsageStats> = repository
            .getAppUsage(dayRange)
            .filter { it.totalTime > 0 }
            .sortedByDescending { it.totalTime }
            .sortedBy { it.firstTime }
            .sortedBy { it.lastTime }
        mutableAppUsageStatsList.value = usageList
    }

    /**
     * Only exact packageName matches are kept; with none the list becomes empty.
     */
    fun loadActivityUsage(packageName: String, dayRange: DayRange) = viewModelScope.launch {
        val usageList: List<ActivityUsageStats> = repository
            .getActivityUsage(dayRange)
            .filter { it.packageName == packageName }
            .sortedByDescending { it.totalTime }
        mutableActivityUsageStatsList.value = usageList
    }

    /**
     * Same stable chain without the firstTime step: ascending lastTime, ties broken by larger
     * totalTime.
     */
    fun loadInAppPurchaseSessions(dayRange: DayRange) = viewModelScope.launch {
        val purchaseSessions: List<AppUsageStats> = repository
            .getPurchaseSessions(dayRange)
            .filter { it.totalTime > 0 }
            .sortedByDescending { it.totalTime }
            .sortedBy { it.lastTime }
        mutablePurchaseSessionList.value = purchaseSessions
    }

    /**
     * Every session of every app becomes one UsageSession carrying its app's first and last times.
     * All sortKeys are null, so the stable descending sort keeps the flatMap order.
     */
    fun loadAppUsageSessions() = viewModelScope.launch {
        val usageSessions = repository
            .getAppUsage(DayRange.lastDays(14, 0))
            .flatMap { app ->
                app.sessions.map { session ->
                    UsageSession(
                        packageName = app.packageName,
                        name = app.appName,
                        startTime = session.startTime,
                        duration = session.duration,
                        appStartTime = app.firstTime,
                        appEndTime = app.lastTime,
                        sortKey = null,
                    )
                }
            }
            .sortedByDescending { it.sortKey }
        mutableUsageSessionList.value = usageSessions
    }

    /**
     * Here each session takes its activity's sortKey, so the list runs by sortKey, highest first,
     * and one activity's sessions keep their own order.
     */
    fun loadActivityUsageSessions() = viewModelScope.launch {
        val usageSessions = repository
            .getActivityUsage(DayRange.lastDays(14, 0))
            .flatMap { activity ->
                activity.sessions.map { session ->
                    UsageSession(
                        packageName = activity.packageName,
                        name = activity.activityName,
                        startTime = session.startTime,
                        duration = session.duration,
                        appStartTime = activity.firstTime,
                        appEndTime = activity.lastTime,
                        sortKey = activity.sortKey
                    )
                }
            }
            .sortedByDescending { it.sortKey }
        mutableUsageSessionList.value = usageSessions
    }

}
