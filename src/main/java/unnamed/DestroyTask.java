package unnamed;

import androidx.annotation.Nullable;

/**
 * Destroys an intruder camera later (posted with a delay), unless the target was cleared first.
 */
public final class DestroyTask implements Runnable {
    @Nullable
    private volatile IntruderCamera target;

    public void setTarget(@Nullable IntruderCamera target) {
        this.target = target;
    }

    @Override
    public void run() {
        IntruderCamera camera = target;
        target = null;
        if (camera != null) {
            camera.onDestroy();
        }
    }
}
