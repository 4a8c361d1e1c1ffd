package unnamed;

import android.graphics.Bitmap;

/**
 * Told how an intruder photo went. Calls come on the main thread.
 */
public interface IntruderPictureListener {
    /** The photo was taken and saved; {@code picture} is a reduced copy for display. */
    void onPictureTaken(Bitmap picture);

    /** No photo: the camera is off, missing, not permitted or failed. */
    default void onCaptureFailed() {
    }
}
