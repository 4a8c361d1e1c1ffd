package com.dramevo.usage.debug.fragment.usagelist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dramevo.usage.R

/** Row of the usage lists: app name, number of sessions, time in the foreground. */
internal class UsageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val appName: TextView = view.findViewById(R.id.appName)
    val usageCount: TextView = view.findViewById(R.id.usageCount)
    val screenTime: TextView = view.findViewById(R.id.screenTime)
}
