package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.eldedex.applock.engine.lock.engine3.LockService;

/**
 * Readies the fingerprint sensor for the lock service's next lock screen, off the main thread,
 * so the screen can start listening at once. A session still listening for another app's lock
 * is stopped first.
 */
public final class FingerprintSession {
    private final Context context;
    private String packageName = "";

    public FingerprintSession(@NonNull Context context) {
        this.context = context;
    }

    public void prepare(String lockedPackage) {
        String previous;
        synchronized (this) {
            previous = packageName;
            packageName = lockedPackage != null ? lockedPackage : "";
        }
        boolean otherApp = !previous.equals(packageName);
        CommonUtils.runInBackground(() -> {
            if (otherApp && FingerprintAuth.isListening()) {
                FingerprintAuth.cancel(context, LockService.class);
            }
            FingerprintAuth.init(context);
        });
    }
}
