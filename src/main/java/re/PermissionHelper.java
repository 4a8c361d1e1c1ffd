package re;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.activities.FloatingPermissionActivity;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps permission requests from running over each other: while a permission flow is on screen
 * (the floating permission hint is up), new requests wait in a queue, one per key, and run in
 * key order once the flow has ended.
 */
public final class PermissionHelper {

    /** A queued request. */
    public static final class Request {
        private final Runnable action;

        Request(@NonNull Runnable action) {
            this.action = action;
        }
    }

    private static final Map<Integer, Request> queue = new TreeMap<>();
    private static boolean watching = false;

    private PermissionHelper() {
    }

    /** Whether a permission flow is on screen. */
    public static boolean isBusy() {
        return FloatingPermissionActivity.activeCount > 0;
    }

    /** Queues the request under the key (replacing one queued there); it runs when the flow ends. */
    public static void enqueue(int key, @NonNull Request request) {
        synchronized (queue) {
            queue.put(key, request);
        }
        if (!isBusy()) {
            runQueued();
        }
    }

    static void watch(@NonNull Application application) {
        if (watching) {
            return;
        }
        watching = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (activity instanceof FloatingPermissionActivity && !isBusy()) {
                    runQueued();
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }
        });
    }

    private static void runQueued() {
        while (true) {
            Request next;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    return;
                }
                Integer key = ((TreeMap<Integer, Request>) queue).firstKey();
                next = queue.remove(key);
            }
            next.action.run();
        }
    }
}
