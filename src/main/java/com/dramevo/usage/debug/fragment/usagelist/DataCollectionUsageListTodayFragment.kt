/*
 * Lists apps with at least one session starting after minTimestamp, by default the start of today.
 * The fragment passes appList and the cutoff to UsageListAdapter, observes the view model's stats,
 * refills appList with matching apps and notifies the adapter, then starts loading.
 */
package com.dramevo.usage.debug.fragment.usagelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import builder.UsageStatsBuilder
import com.dramevo.usage.R
import com.dramevo.usage.databinding.UsageSdkUsageListBinding
import stats.AppUsageStats
import time.TimeSource

/**
 * Binds the view again on every access instead of keeping the binding.
 */
private val View.recyclerView get() = UsageSdkUsageListBinding.bind(this).recyclerView

open class DataCollectionUsageListTodayFragment : Fragment() {

    private val viewModel: UsageListViewModel by lazy {
        UsageListViewModel(
            UsageStatsBuilder(requireActivity()).build(cacheEnabled = false)
        )
    }

    /**
     * Lazy, so it is computed once on first use and stays fixed after that; subclasses may
     * override the cutoff.
     */
    protected open val minTimestamp: Long by lazy {
        val start = TimeSource.now()
        TimeSource.startOfDay(start, 0)
    }

    private val appList = ArrayList<AppUsageStats>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.usage_sdk_usage_list, container, false)
        view.recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // The adapter reads appList by reference, so the observer must notify it after each
        // refill.
        view.recyclerView.adapter = UsageListAdapter(appList, minTimestamp)

        viewModel.appStats.observe(viewLifecycleOwner) { stats ->
            appList.clear()
            // Keep only apps that have at least one session after minTimestamp
            val sessionStats = stats
                .filter { app -> app.sessions.filter { it.startTime > minTimestamp }.any() }
            appList.addAll(sessionStats)
            view.recyclerView.adapter?.notifyDataSetChanged()
        }

        // The view model fetches three days of stats, and the filter above narrows them to the
        // cutoff.
        viewModel.loadStats()
        return view
    }
}
