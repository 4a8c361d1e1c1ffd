/*
 * Binds one purchase session to a list row, writing its formatted start time and duration into
 * text views and setting three icon views through base-class helpers. The icon helpers get values
 * from the hosting activity rather than the session, so they receive the same arguments for every
 * row.
 */
package com.dramevo.usage.debug.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dramevo.usage.R
import com.dramevo.usage.debug.PurchaseSessionsActivity
import com.dramevo.usage.debug.adapter.viewholder.base.BaseViewHolder
import sessions.PurchaseSession

class PurchaseSessionViewHolder(root: View) : BaseViewHolder(root) {

    /**
     * Each view is looked up once, on first access, then reused for later load calls on this
     * holder.
     */
    private val appIcon by lazy { root.findViewById<ImageView>(R.id.imageView_appIcon) }
    private val systemIcon by lazy { root.findViewById<ImageView>(R.id.imageView_systemIcon) }
    private val uninstalledIcon by lazy { root.findViewById<ImageView>(R.id.imageView_uninstalledIcon) }
    private val startTime by lazy { root.findViewById<TextView>(R.id.textView_startTime) }
    private val duration by lazy { root.findViewById<TextView>(R.id.textView_duration) }

    fun load(
        activity: PurchaseSessionsActivity,
        session: PurchaseSession
    ) {
        startTime.text = getFormattedTimestamp(session.startTime)
        duration.text = getFormattedTime(session.duration)
        setAppIcon(appIcon, activity.appPackage)
        // The activity's stats must be set before rows bind; otherwise the !! throws
        // NullPointerException.
        setSystemIcon(systemIcon, activity.stats!!)
        setUninstalledIcon(uninstalledIcon, activity.stats!!)
    }

}
