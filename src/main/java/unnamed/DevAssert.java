package unnamed;

/**
 * Fails loudly on programming errors that must not reach users.
 */
public final class DevAssert {
    private DevAssert() {
    }

    /** Throws an IllegalStateException with the message. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
