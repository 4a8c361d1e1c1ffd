package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

/**
 * Issues runtime permission requests; the result comes back through the activity's
 * onRequestPermissionsResult with the request code.
 */
public final class PermissionRequester {
    private PermissionRequester() {
    }

    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
