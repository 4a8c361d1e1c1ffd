/*
 * Binds one usage session to a list row, writing its name, class name, formatted start time and
 * duration into text views and setting three icon views through base-class helpers. All displayed
 * values come from the session; the activity is read only for its loading type, which decides
 * whether the class-name view is shown.
 */
package com.dramevo.usage.debug.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dramevo.usage.R
import com.dramevo.usage.debug.UsageSessionActivity
import com.dramevo.usage.debug.adapter.viewholder.base.BaseViewHolder
import sessions.UsageSession

class UsageSessionViewHolder(root: View) : BaseViewHolder(root) {

    /**
     * Each view is found once, on first access, and reused for later load calls on this holder.
     */
    private val appIcon by lazy { root.findViewById<ImageView>(R.id.imageView_appIcon) }
    private val systemIcon by lazy { root.findViewById<ImageView>(R.id.imageView_systemIcon) }
    private val uninstalledIcon by lazy { root.findViewById<ImageView>(R.id.imageView_uninstalledIcon) }
    private val appName by lazy { root.findViewById<TextView>(R.id.textView_appName) }
    private val className by lazy { root.findViewById<TextView>(R.id.textView_className) }
    private val startTime by lazy { root.findViewById<TextView>(R.id.textView_startTime) }
    private val duration by lazy { root.findViewById<TextView>(R.id.textView_duration) }

    fun load(
        activity: UsageSessionActivity,
        session: UsageSession
    ) {
        appName.text = session.name
        startTime.text = getFormattedTimestamp(session.startTime)
        duration.text = getFormattedTime(session.duration)
        // The class name is only shown for loading type 11
        className.visibility = if (activity.loadingType == 11)
            View.VISIBLE
        else
            View.GONE
        // Text is set even when the view is GONE, so a hidden view holds this session's class name
        // rather than one left from an earlier bind.
        className.text = session.className
        setAppIcon(appIcon, session.packageName)
        // These icon helpers take the whole session, while the purchase row passes the activity's
        // stats instead.
        setSystemIcon(systemIcon, session)
        setUninstalledIcon(uninstalledIcon, session)
    }

}
