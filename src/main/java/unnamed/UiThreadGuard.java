package unnamed;

/** Checks that UI code runs on the main thread; reports (DevAssert) when it does not. */
public final class UiThreadGuard {
    private UiThreadGuard() {
    }

    public static void verify() {
        if (!CommonUtils.isMainThread()) {
            DevAssert.fail("Must be called on the main thread, called on " + Thread.currentThread().getName());
        }
    }
}
