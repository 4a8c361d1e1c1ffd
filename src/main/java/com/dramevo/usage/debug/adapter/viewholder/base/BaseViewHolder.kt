package com.dramevo.usage.debug.adapter.viewholder.base

import android.content.Context
import android.content.pm.PackageManager
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cache.AppInfoCache
import stats.PackageItem
import java.text.DateFormat
import java.util.Date

/** Row of the usage debug lists: formats times and shows the app's icon and its marks. */
abstract class BaseViewHolder(root: View) : RecyclerView.ViewHolder(root) {

    protected val context: Context
        get() = itemView.context

    /** A duration in milliseconds as h:mm:ss (or mm:ss under an hour). */
    protected fun getFormattedTime(millis: Long): String = DateUtils.formatElapsedTime(millis / 1000)

    /** A moment as the user's short date and medium time. */
    protected fun getFormattedTimestamp(timestamp: Long): String =
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(Date(timestamp))

    /** The app's icon, or the system's default icon for an app that is gone. */
    protected fun setAppIcon(imageView: ImageView, packageName: String) {
        val packageManager = context.packageManager
        val icon = try {
            packageManager.getApplicationIcon(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            packageManager.defaultActivityIcon
        }
        imageView.setImageDrawable(icon)
    }

    /** Shows [imageView] only for a system app. */
    protected fun setSystemIcon(imageView: ImageView, item: PackageItem) {
        val system = AppInfoCache.get(context, item.packageName).isSystemApp
        imageView.visibility = if (system) View.VISIBLE else View.GONE
    }

    /** Shows [imageView] only for an app that is no longer installed. */
    protected fun setUninstalledIcon(imageView: ImageView, item: PackageItem) {
        val installed = AppInfoCache.get(context, item.packageName).isInstalled
        imageView.visibility = if (installed) View.GONE else View.VISIBLE
    }
}
