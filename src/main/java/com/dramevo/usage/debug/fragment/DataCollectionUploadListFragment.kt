package com.dramevo.usage.debug.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramevo.usage.R
import com.dramevo.usage.debug.fragment.usagelist.UsageViewHolder
import com.dramevo.usagestats.database.UsageStatsDatabase

/** What the usage database holds for upload: per app, the days recorded and the time in all of them. */
class DataCollectionUploadListFragment : Fragment() {

    private class Row(val appName: String, val days: Int, val totalTime: Long)

    private val rows = MutableLiveData<List<Row>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.usage_sdk_usage_list, container, false) as RecyclerView
        list.layoutManager = LinearLayoutManager(requireContext())
        val shown = ArrayList<Row>()
        list.adapter = object : RecyclerView.Adapter<UsageViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = UsageViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.usage_sdk_adapter_row_usage_item, parent, false))

            override fun onBindViewHolder(holder: UsageViewHolder, position: Int) {
                val row = shown[position]
                holder.appName.text = row.appName
                holder.usageCount.text = getString(R.string.usage_sdk_upload_days, row.days)
                holder.screenTime.text = "${row.totalTime / 60000L} mins"
            }

            override fun getItemCount() = shown.size
        }
        rows.observe(viewLifecycleOwner) {
            shown.clear()
            shown.addAll(it)
            list.adapter?.notifyDataSetChanged()
        }
        val context = requireContext().applicationContext
        Thread { rows.postValue(load(context)) }.start()
        return list
    }

    private fun load(context: Context): List<Row> {
        val database = UsageStatsDatabase.getInstance(context)
        try {
            val names = database.appInfoDao().getAll().associate { it.packageName to it.appName }
            return database.dailyUsageStatsDao().getAll().groupBy { it.packageName }
                .map { (packageName, days) -> Row(names[packageName] ?: packageName, days.size, days.sumOf { it.totalUsageTime }) }
                .sortedByDescending { it.totalTime }
        } finally {
            database.close()
        }
    }
}
