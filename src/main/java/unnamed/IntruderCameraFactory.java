package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Makes the camera that photographs someone who enters a wrong pattern or PIN.
 */
public final class IntruderCameraFactory {

    private IntruderCameraFactory() {
    }

    /** A camera for one photo of whoever tries to open {@code packageName}; call start() on it. */
    @NonNull
    public static IntruderCamera create(@NonNull Context context, @NonNull String packageName,
                                        @NonNull IntruderPictureListener listener) {
        return new IntruderCamera(context, packageName, listener);
    }
}
