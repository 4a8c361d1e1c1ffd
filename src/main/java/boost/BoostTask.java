package boost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.syvano.core.async.BGNAsyncBaseFragment;

import java.util.ArrayList;
import java.util.List;

import tracking.ActionTracker;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;

/**
 * The work behind a boost screen: it goes through the apps that ran lately, closes their
 * background processes (when asked to) and hands each app's icon to the screen, one every
 * {@link #STEP_MS}. It reports DONE once every app was handled and {@link #finish()} was called,
 * whichever comes last. Callbacks arrive on the main thread while the screen's fragment is added;
 * after {@link #cancel()} none arrive.
 */
public final class BoostTask {
    /** Time each app's icon stays on screen. */
    private static final long STEP_MS = 250L;
    /** Apps handled at most in one boost. */
    private static final int MAX_APPS = 24;
    private static final int ICON_DP = 64;

    private final BGNAsyncBaseFragment host;
    private final Context context;
    private final boolean closeBackgroundApps;
    private final CommonUtils.Callback<Bitmap> bitmapCallback;
    private final CommonUtils.Callback<BoostState> stateCallback;

    private volatile boolean started = false;
    private volatile boolean cancelled = false;
    private volatile boolean finishRequested = false;
    private volatile boolean appsDone = false;
    private boolean doneReported = false;

    public BoostTask(@NonNull BGNAsyncBaseFragment host, boolean closeBackgroundApps,
                     @NonNull CommonUtils.Callback<Bitmap> bitmapCallback,
                     @NonNull CommonUtils.Callback<BoostState> stateCallback) {
        this.host = host;
        this.context = host.requireContext().getApplicationContext();
        this.closeBackgroundApps = closeBackgroundApps;
        this.bitmapCallback = bitmapCallback;
        this.stateCallback = stateCallback;
    }

    /** Starts going through the apps (once). */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        deliverState(BoostState.RUNNING);
        CommonUtils.runInBackground(this::run);
    }

    /** The screen's animation is over: DONE follows once the apps are handled too. */
    public void finish() {
        finishRequested = true;
        if (appsDone) {
            host.post(this::reportDoneOnce);
        }
    }

    /** Stops the task; no more callbacks arrive. */
    public void cancel() {
        cancelled = true;
    }

    private void run() {
        List<String> packages = ActionTracker.getBatteryApps();
        if (packages.size() > MAX_APPS) {
            packages = new ArrayList<>(packages.subList(0, MAX_APPS));
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        int iconSize = DimensionUtils.dpToPx(context, ICON_DP);
        for (String packageName : packages) {
            if (cancelled) {
                return;
            }
            if (closeBackgroundApps && activityManager != null) {
                try {
                    activityManager.killBackgroundProcesses(packageName);
                } catch (SecurityException e) {
                    // Without the permission the apps are only shown.
                }
            }
            Bitmap icon = loadIcon(packageManager, packageName, iconSize);
            if (icon != null) {
                deliverBitmap(icon);
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        appsDone = true;
        if (finishRequested) {
            host.post(this::reportDoneOnce);
        }
    }

    private static Bitmap loadIcon(PackageManager packageManager, String packageName, int size) {
        try {
            Drawable drawable = packageManager.getApplicationIcon(packageName);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, size, size);
            drawable.draw(canvas);
            return bitmap;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    private void deliverBitmap(Bitmap bitmap) {
        host.post(() -> {
            if (cancelled || !host.isAdded()) {
                bitmap.recycle();
                return;
            }
            bitmapCallback.call(bitmap);
        });
    }

    private void deliverState(BoostState state) {
        host.post(() -> {
            if (!cancelled && host.isAdded()) {
                stateCallback.call(state);
            }
        });
    }

    private void reportDoneOnce() {
        if (doneReported || cancelled || !host.isAdded()) {
            return;
        }
        doneReported = true;
        stateCallback.call(BoostState.DONE);
    }
}
