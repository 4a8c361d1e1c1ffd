/*
 * Binds one ActivityUsageStats to a row, showing the activity name, session count, total time and
 * three status icons. Each view is looked up on first access and cached, so later rebinds of a
 * recycled holder reuse the same references. Time formatting and icon setting use helpers
 * inherited from BaseViewHolder.
 */
package com.dramevo.usage.debug.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dramevo.usage.R
import com.dramevo.usage.debug.adapter.viewholder.base.BaseViewHolder
import stats.ActivityUsageStats

class ActivityUsageViewHolder(root: View) : BaseViewHolder(root) {

    /**
     * Looked up once, on first access, and kept for the life of the holder.
     */
    private val appIcon: ImageView by lazy { root.findViewById<ImageView>(R.id.imageView_appIcon) }
    private val systemIcon: ImageView by lazy { root.findViewById<ImageView>(R.id.imageView_systemIcon) }
    private val uninstalledIcon: ImageView by lazy { root.findViewById<ImageView>(R.id.imageView_uninstalledIcon) }
    private val appName: TextView by lazy { root.findViewById<TextView>(R.id.textView_appName) }
    private val sessionCount: TextView by lazy { root.findViewById<TextView>(R.id.textView_sessionCount) }
    private val usageTime: TextView by lazy { root.findViewById<TextView>(R.id.textView_appTime) }


    /**
     * For example, activity "com.example.MainActivity" in package "com.example" is shown as
     * "MainActivity".
     */
    fun load(stats: ActivityUsageStats) {
        // Show the activity name without its package prefix
        appName.text = stats.activityName.replace("${stats.packageName}.", "")
        // The count is passed to the format resource as a String, not as a number.
        sessionCount.text = context.getString(
            R.string.usage_sdk_usage_sessions,
            stats.sessions.size.toString()
        )
        usageTime.text = getFormattedTime(stats.totalTime)

        setAppIcon(appIcon, stats.packageName)
        setSystemIcon(systemIcon, stats)
        setUninstalledIcon(uninstalledIcon, stats)
    }
}
