package unnamed;

/**
 * Told when apps are installed, updated or removed (see PackageEvents).
 */
public interface PackageListener {
    /** An app was installed; {@code replacing} when it is an update of an installed app. */
    void onPackageAdded(String packageName, boolean replacing);

    /** An app was removed (not for the removal that is part of an update). */
    void onPackageRemoved(String packageName);

    /** An installed app was updated. */
    void onPackageReplaced(String packageName);
}
