package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A lock screen's subscription to {@link LockEvents}: it hears the events while registered and is
 * told it is shown each time it resumes. The screen's own key guard rules (a home press finishes
 * it) stay with the screen.
 */
public final class LockScreenWatcher {
    private final Context context;
    @Nullable
    private LockEvents.Listener listener;

    public LockScreenWatcher(@NonNull Context context) {
        this.context = context;
    }

    public void register(@NonNull LockEvents.Listener listener) {
        release();
        this.listener = listener;
        LockEvents.addListener(listener);
        CrashLogger.log("Lock screen watcher registered for " + context.getClass().getSimpleName());
    }

    public void onResume() {
        LockEvents.Listener current = listener;
        if (current != null) {
            current.onLockScreenShown();
        }
    }

    public void release() {
        LockEvents.Listener current = listener;
        listener = null;
        if (current != null) {
            LockEvents.removeListener(current);
        }
    }
}
