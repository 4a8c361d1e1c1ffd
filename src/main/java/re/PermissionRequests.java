package re;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * Makes the requests that {@link PermissionHelper} queues.
 */
public final class PermissionRequests {
    private PermissionRequests() {
    }

    /** A request whose action runs once the permission flow on screen has ended. */
    @NonNull
    public static PermissionHelper.Request create(@NonNull Application application, @NonNull Runnable action) {
        PermissionHelper.watch(application);
        return new PermissionHelper.Request(action);
    }
}
