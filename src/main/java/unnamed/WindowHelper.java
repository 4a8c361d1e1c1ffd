package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;

import java.lang.ref.WeakReference;

/**
 * A helper window that stays in the window manager only until its first layout (the lock
 * service's probe window, which measures the free display area). If the screen goes off first,
 * it is taken away then (see {@link #clearPendingWindow}).
 */
public final class WindowHelper {
    private static WeakReference<View> pendingView = new WeakReference<>(null);
    private static WeakReference<WindowManager> pendingManager = new WeakReference<>(null);

    private WindowHelper() {
    }

    /** Adds the view as the pending window (replacing an earlier one). */
    public static void addPendingWindow(@NonNull WindowManager manager, @NonNull View view,
                                        @NonNull WindowManager.LayoutParams params) {
        clearPendingWindow(null);
        manager.addView(view, params);
        synchronized (WindowHelper.class) {
            pendingView = new WeakReference<>(view);
            pendingManager = new WeakReference<>(manager);
        }
    }

    public static synchronized boolean hasPendingWindow() {
        return pendingView.get() != null;
    }

    /**
     * Takes the pending window out of the window manager, then runs {@code after} (if any), both
     * on the main thread.
     */
    public static void clearPendingWindow(@Nullable Runnable after) {
        View view;
        WindowManager manager;
        synchronized (WindowHelper.class) {
            view = pendingView.get();
            manager = pendingManager.get();
            pendingView = new WeakReference<>(null);
            pendingManager = new WeakReference<>(null);
        }
        // Windows are taken away on the main thread, where they were added. A window is in the
        // window manager (the view has its root for parent) from addView on, also before its
        // first layout attaches the view.
        CommonUtils.runOnMainThread(() -> {
            if (view != null && manager != null && view.getParent() != null) {
                try {
                    manager.removeViewImmediate(view);
                } catch (IllegalArgumentException e) {
                    // Already taken away.
                }
            }
            if (after != null) {
                after.run();
            }
        });
    }

    /**
     * Lays the activity's window out under transparent system bars, so the window background
     * covers the whole display (AlphaActivity's black transition screen).
     */
    public static void apply(@NonNull Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }
}
