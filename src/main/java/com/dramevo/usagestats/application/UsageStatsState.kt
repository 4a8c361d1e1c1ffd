/*
 * Holds the usage-stats and app-info caches and empties both whenever the app process comes to the
 * foreground or goes to the background. initialize assigns the lateinit cache fields before it
 * registers a process-wide lifecycle observer, so it must run before either field is read.
 */
package com.dramevo.usagestats.application

import android.app.Application
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import cache.AppInfoCache
import cache.UsageStatsCache

internal class UsageStatsState(private val application: Application) {

    lateinit var cacheUsageStats: UsageStatsCache
    lateinit var cacheAppInfos: AppInfoCache

    private fun registerLifecycleObserver() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(CacheLifecycleObserver(this))
    }

    private fun initComponent() {
        cacheUsageStats = UsageStatsCache
        cacheAppInfos = AppInfoCache
    }

    fun initialize() {
        initComponent()
        registerLifecycleObserver()
    }

    private class CacheLifecycleObserver(private val state: UsageStatsState) :
        LifecycleEventObserver {

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                // Clearing on both ON_START and ON_STOP drops data cached in one foreground period
                // at its start and end; other events do nothing.
                Lifecycle.Event.ON_START -> clearCaches()
                Lifecycle.Event.ON_STOP -> clearCaches()
                else -> {}
            }
        }

        private fun clearCaches() {
            // Below API 21 neither cache is cleared.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
            state.cacheUsageStats.clear()
            state.cacheAppInfos.clear()
        }
    }
}
