// Stand-in for the configuration of the Play licence library (package cf in this code): the
// licence check can't be switched off.
package cf;

public final class LicenseConfig {
    private LicenseConfig() {
    }

    /** Whether the licence check is switched off: never. */
    public static boolean isLicenseCheckDisabled() {
        return false;
    }
}
