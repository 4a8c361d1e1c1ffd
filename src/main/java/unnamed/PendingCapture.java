package unnamed;

import androidx.annotation.Nullable;

/**
 * Holds an intruder photo that is still being taken when its lock screen closes. Running it
 * stops that camera, so a new photo request never has two cameras open.
 */
public final class PendingCapture implements Runnable {
    @Nullable
    private IntruderCamera camera;

    public synchronized void set(@Nullable IntruderCamera pending) {
        camera = pending;
    }

    public synchronized boolean isPending() {
        return camera != null;
    }

    /** Stops the held camera (a photo it is still taking fails) and forgets it. */
    @Override
    public void run() {
        IntruderCamera pending;
        synchronized (this) {
            pending = camera;
            camera = null;
        }
        if (pending != null) {
            pending.onDestroy();
        }
    }
}
