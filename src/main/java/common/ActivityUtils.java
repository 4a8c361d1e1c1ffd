package common;

import androidx.annotation.NonNull;

import unnamed.CommonUtils;

/** Where the lock's listeners run their work: checks and clean-up in the background, results on the main thread. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static void postTask(@NonNull Runnable task) {
        CommonUtils.runInBackground(task);
    }

    public static void postCleanup(@NonNull Runnable task) {
        CommonUtils.runInBackground(task);
    }

    public static void postResult(@NonNull Runnable task) {
        CommonUtils.runOnMainThread(task);
    }
}
