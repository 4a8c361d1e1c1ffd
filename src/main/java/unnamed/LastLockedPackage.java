package unnamed;

/**
 * The package of the app whose lock screen the lock service showed last ("" before the first).
 */
public final class LastLockedPackage {
    public static volatile String value = "";

    private LastLockedPackage() {
    }
}
