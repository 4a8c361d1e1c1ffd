package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fake cover: with the setting on, a locked app first looks crashed ("... has stopped"). A long
 * press on the message lifts the cover and shows the lock; the OK button acts like a real crash
 * dialog and goes to the home screen. Work that needs the lock to be visible (fingerprint, the
 * lock container) waits in {@link #runAfterCover} until the cover is lifted.
 */
public final class FakeCoverHelper {
    private static final String OWN_PACKAGE = "com.eldedex.applock";
    private static final List<Runnable> waiting = new ArrayList<>();
    private static String packageName = "";
    private static boolean covered = false;

    private FakeCoverHelper() {
    }

    /**
     * Decides whether the lock of {@code lockedPackage} is under the cover; a package already
     * decided keeps its state (a lifted cover stays lifted).
     */
    public static synchronized void prepare(@Nullable String lockedPackage) {
        String pkg = lockedPackage != null ? lockedPackage : "";
        if (!pkg.equals(packageName)) {
            decide(pkg);
        }
    }

    // A new decision for pkg; a cover that is not needed releases the waiting work.
    private static synchronized void decide(String pkg) {
        packageName = pkg;
        covered = AppSettings.isFakeCoverEnabled() && !pkg.isEmpty() && !OWN_PACKAGE.equals(pkg);
        if (!covered) {
            runWaiting();
        }
    }

    /** Runs {@code action} on the main thread now, or once the cover is lifted. */
    public static void runAfterCover(@NonNull Runnable action) {
        synchronized (FakeCoverHelper.class) {
            if (covered) {
                waiting.add(action);
                return;
            }
        }
        CommonUtils.runOnMainThread(action);
    }

    /** Shows or hides the cover in the lock layout's fakeCrashContainer. */
    public static void attach(@NonNull View lockLayout, @Nullable String lockedPackage) {
        View container = lockLayout.findViewById(R.id.fakeCrashContainer);
        if (container == null) {
            return;
        }
        // Each lock layout starts with its own cover.
        decide(lockedPackage != null ? lockedPackage : "");
        boolean show;
        synchronized (FakeCoverHelper.class) {
            show = covered;
        }
        if (!show) {
            DimensionUtils.hide(container);
            return;
        }
        Context context = lockLayout.getContext();
        TextView message = container.findViewById(R.id.fakeCrashMessage);
        if (message != null) {
            message.setText(context.getString(R.string.fake_cover_crash_message,
                    AppSettings.getAppName(context, packageName)));
            message.setOnLongClickListener(v -> {
                DimensionUtils.hide(container);
                lift();
                return true;
            });
        }
        View ok = container.findViewById(R.id.fakeCrashOkButton);
        if (ok != null) {
            ok.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        }
        DimensionUtils.show(container);
    }

    private static void lift() {
        synchronized (FakeCoverHelper.class) {
            covered = false;
        }
        runWaiting();
    }

    private static void runWaiting() {
        List<Runnable> actions;
        synchronized (FakeCoverHelper.class) {
            actions = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable action : actions) {
            CommonUtils.runOnMainThread(action);
        }
    }
}
