package stats

/** Something the usage screens show for one app (its icon and its system / uninstalled marks). */
interface PackageItem {
    val packageName: String
}
