// Stand-in for the Embrace SDK's argument checks (io.embrace.android.embracesdk.utils), which are
// not served.
package io.embrace.android.embracesdk.utils;

public final class Preconditions {
    private Preconditions() {
    }

    /** The reference itself; a null one is refused with a NullPointerException. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
