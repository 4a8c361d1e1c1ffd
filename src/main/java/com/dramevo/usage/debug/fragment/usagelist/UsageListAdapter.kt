/*
 * Shows one row per app with its name, the number of sessions after minTimestamp and their total
 * duration. It reads the caller's list directly, so the owner must notify the adapter whenever
 * that list changes.
 */
package com.dramevo.usage.debug.fragment.usagelist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dramevo.usage.R
import stats.AppUsageStats

internal class UsageListAdapter(
    private val appStats: List<AppUsageStats>,
    private val minTimestamp: Long
) : RecyclerView.Adapter<UsageViewHolder>() {

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): UsageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.usage_sdk_adapter_row_usage_item, parent, false)
        return UsageViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: UsageViewHolder, position: Int) {
        val fgStats = appStats[position]
        holder.appName.text = fgStats.appName
        // This uses the same strict cutoff as the fragment's filter. The duration sum below uses
        // integer division, so 150000 ms is shown as 2 mins.
        val sessions = fgStats.sessions.filter { it.startTime > minTimestamp }
        holder.usageCount.text = "Usage Sessions: ${sessions.size}"
        // Total session duration converted from milliseconds to minutes
        holder.screenTime.text = "${sessions.sumOf { it.duration } / 60000L} mins"
    }

    override fun getItemCount(): Int = appStats.size

    /**
     * Ids come from the package name, so an app keeps its id when the list is refilled in another
     * order.
     */
    override fun getItemId(position: Int): Long = appStats[position].packageName.hashCode().toLong()
}
