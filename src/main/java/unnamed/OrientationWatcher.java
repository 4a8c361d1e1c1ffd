package unnamed;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Watches the rotation of the default display. A turn by 180 degrees brings no configuration
 * change, but it moves the system bars and the cutout to the other side, so the lock layout must
 * be laid out again: the listener's onLayoutChanged is told of every rotation change.
 */
public final class OrientationWatcher implements DisplayManager.DisplayListener {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private VersionListener listener;
    private int rotation = -1;
    private boolean started = false;

    public OrientationWatcher(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(@Nullable VersionListener listener) {
        this.listener = listener;
    }

    public void start() {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (started || manager == null) {
            return;
        }
        Display display = manager.getDisplay(Display.DEFAULT_DISPLAY);
        rotation = display != null ? display.getRotation() : -1;
        manager.registerDisplayListener(this, handler);
        started = true;
    }

    public void stop() {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (started && manager != null) {
            manager.unregisterDisplayListener(this);
        }
        started = false;
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        if (displayId != Display.DEFAULT_DISPLAY) {
            return;
        }
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = manager != null ? manager.getDisplay(displayId) : null;
        if (display == null) {
            return;
        }
        int current = display.getRotation();
        if (current != rotation) {
            rotation = current;
            VersionListener target = listener;
            if (target != null) {
                target.onLayoutChanged();
            }
        }
    }
}
