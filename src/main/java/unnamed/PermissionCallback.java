package unnamed;

/**
 * Told how a permission prompt ended.
 */
public interface PermissionCallback {
    /** The prompt got an answer: whether the permission is granted now. */
    void onResult(boolean hasPermission);

    /** The prompt went away without an answer. */
    void onDismissed();
}
