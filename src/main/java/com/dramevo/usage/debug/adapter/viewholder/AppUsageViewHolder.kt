/*
 * Binds one AppUsageStats to a row and makes the row open a detail screen. The session count
 * depends on the host AppUsageActivity's loadingType. Types 1 and 2 count the sessions inside the
 * activity's dayRange time range, and 3 counts all sessions. Any other value returns before
 * anything is set, so the recycled row keeps its previous content and listener. A click reads
 * isOnlyPurchaseSessions at that moment and starts either PurchaseSessionsActivity or
 * ActivityUsageActivity for this package.
 */
package com.dramevo.usage.debug.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dramevo.usage.R
import com.dramevo.usage.debug.ActivityUsageActivity
import com.dramevo.usage.debug.AppUsageActivity
import com.dramevo.usage.debug.PurchaseSessionsActivity
import com.dramevo.usage.debug.adapter.viewholder.base.BaseViewHolder
import stats.AppUsageStats

class AppUsageViewHolder(root: View) : BaseViewHolder(root) {

    private val appIcon: ImageView by lazy { root.findViewById<ImageView>(R.id.imageView_appIcon) }
    private val systemIcon: ImageView by lazy { root.findViewById<ImageView>(R.id.imageView_systemIcon) }
    private val uninstalledIcon: ImageView by lazy { root.findViewById<ImageView>(R.id.imageView_uninstalledIcon) }
    private val appName: TextView by lazy { root.findViewById<TextView>(R.id.textView_appName) }
    private val sessionCount: TextView by lazy { root.findViewById<TextView>(R.id.textView_sessionCount) }
    private val usageTime: TextView by lazy { root.findViewById<TextView>(R.id.textView_appTime) }
    /**
     * Its click listener is reassigned on every load, so a recycled row always opens the screen
     * for the item it last showed.
     */
    private val clickableView: LinearLayout by lazy { root.findViewById<LinearLayout>(R.id.clickableView) }


    fun load(
        activity: AppUsageActivity,
        stats: AppUsageStats,
    ) {

        // Unknown loading types leave the row unbound
        val sessions: Collection<*> = when (activity.loadingType) {
            // For example, with loadingType 1, a row with five sessions of which two fall inside
            // the range shows 2.
            1 -> stats.sessionsIn(activity.dayRange.timeRange)

            2 -> stats.sessionsIn(activity.dayRange.timeRange)

            // Counts every recorded session, with no range filter.
            3 -> stats.sessions

            else -> return
        }


        // Reached only for loading types 1 to 3.
        appName.text = stats.appName
        sessionCount.text = context.getString(R.string.usage_sdk_usage_sessions, sessions.size.toString())
        // Time always comes from stats.totalTime, unfiltered, so with types 1 and 2 the count and
        // the time can cover different spans.
        usageTime.text = getFormattedTime(stats.totalTime)

        setAppIcon(appIcon, stats.packageName)
        setSystemIcon(systemIcon, stats)
        setUninstalledIcon(uninstalledIcon, stats)

        // The lambda captures this activity and stats. The flag is read when the click happens, so
        // a change after binding takes effect without a rebind.
        clickableView.setOnClickListener {
            val onlyPurchaseSessions = activity.isOnlyPurchaseSessions
            if (onlyPurchaseSessions) {
                // Both destinations get the same package name and loading type.
                PurchaseSessionsActivity.start(
                    context = activity,
                    packageName = stats.packageName,
                    loadingType = activity.loadingType
                )
            } else if (!onlyPurchaseSessions) {
                ActivityUsageActivity.start(activity, stats.packageName, activity.loadingType)
            }
        }
    }


}
