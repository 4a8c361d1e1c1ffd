package unnamed;

/**
 * What the last unlock of a lock screen was about.
 */
public final class UnlockState {
    /** The package the last lock screen was unlocked for; "" before the first unlock. */
    public static volatile String lastPackage = "";

    private UnlockState() {
    }
}
