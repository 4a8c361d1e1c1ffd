package cache

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import java.util.concurrent.ConcurrentHashMap

/** What the package manager says about the apps in the usage data, kept in memory until [clear]. */
object AppInfoCache {

    data class AppInfo(
        val packageName: String,
        val label: String,
        val isSystemApp: Boolean,
        val isInstalled: Boolean,
        val installTime: Long
    )

    private val infos = ConcurrentHashMap<String, AppInfo>()

    fun get(context: Context, packageName: String): AppInfo =
        infos.getOrPut(packageName) { load(context.applicationContext, packageName) }

    fun clear() {
        infos.clear()
    }

    private fun load(context: Context, packageName: String): AppInfo {
        val packageManager = context.packageManager
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val applicationInfo = packageInfo.applicationInfo
            val label = applicationInfo?.loadLabel(packageManager)?.toString() ?: packageName
            val system = applicationInfo != null && applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
            AppInfo(packageName, label, system, true, packageInfo.firstInstallTime)
        } catch (e: PackageManager.NameNotFoundException) {
            // Uninstalled since it was used: only the package name is left.
            AppInfo(packageName, packageName, false, false, 0L)
        }
    }
}
