package utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Main-thread and view helpers shared by the core activity classes.
 */
public final class ActivityUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ActivityUtils() {
    }

    /** Runs the runnable at once on the main thread, or posts it there from another thread. */
    public static void runOrPostToMainThread(@NonNull Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * A key that names one view for the life of the view: its class, its id (or none) and its
     * identity hash, e.g. "android.widget.FrameLayout#2131230800@1b6d3586".
     */
    @NonNull
    public static String getViewKey(@NonNull View view) {
        return view.getClass().getName() + "#" + view.getId() + "@"
                + Integer.toHexString(System.identityHashCode(view));
    }

    /** The value limited to {@code min..max}. */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
