package c5;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Small activity helpers.
 */
public final class ActivityUtils {
    private static final String TAG = "ActivityUtils";

    private ActivityUtils() {
    }

    /**
     * Opens the address in the browser. With {@code newTask} the browser gets its own task, so
     * back from it does not return through this app's task. Returns false when nothing can open it.
     */
    public static boolean openUrl(@NonNull Activity activity, @NonNull String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app opens " + url, e);
            return false;
        }
    }

    /** The throwable's stack trace as text, as printStackTrace writes it. */
    @NonNull
    public static String getStackTraceString(@Nullable Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Whether the device runs in a test harness (set up for automated tests) rather than for a user. */
    @SuppressWarnings("deprecation")
    public static boolean isTestRun() {
        return ActivityManager.isRunningInTestHarness();
    }
}
