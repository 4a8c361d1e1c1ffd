package unnamed;

/**
 * The "display over other apps" request made from a lock screen: the user is sent to the system
 * settings and the lock screen hears the outcome when it comes back.
 */
public final class PermissionFlow {

    private PermissionFlow() {
    }

    /** Asked to start or drop the request. */
    public interface OnRequestListener {
        void onPermissionRequested();

        void onPermissionDismissed();
    }

    /** Told the outcome once the user is back from the settings. */
    public interface OnResultListener {
        void onPermissionResult(boolean granted);
    }
}
