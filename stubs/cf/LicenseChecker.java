// Stand-in for the Play licence library's client (package cf in this code), whose licence server
// can't be had: every check is refused, and no key, setting or date changes that.
package cf;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LicenseChecker {
    private static final LicenseChecker INSTANCE = new LicenseChecker();
    /** Why the stand-in refuses, as the listeners get it. */
    public static final String REFUSED = "licence server not available";

    /** Told of the licence answer. */
    public interface Listener {
        /**
         * @param licensed        whether the app is licensed (never, here)
         * @param attemptRedirect whether the library wants to show its own screen (it has none here)
         * @param reason          why a check failed
         */
        void onLicenseResult(boolean licensed, boolean attemptRedirect, @Nullable String reason);
    }

    /** Told whether the library's "not allowed" screen took the user elsewhere. */
    public interface RedirectCallback {
        void onRedirect(boolean redirected);
    }

    private LicenseChecker() {
    }

    @NonNull
    public static LicenseChecker getInstance() {
        return INSTANCE;
    }

    /** Whether the server confirmed the licence of this install: never. */
    public static boolean isValid(@Nullable Context context) {
        return false;
    }

    /** The last answer of the server: never licensed. */
    public boolean isLicensed() {
        return false;
    }

    /** Asks the server; the listener hears the refusal at once. */
    public void addListener(@NonNull Listener listener) {
        listener.onLicenseResult(false, false, REFUSED);
    }

    /** The library's own "not allowed" screen is not part of the stand-in: nobody is redirected. */
    public void showDontAllowScreenIfNecessary(@NonNull Activity activity, @NonNull RedirectCallback callback) {
        callback.onRedirect(false);
    }

    /** Told whether the licence server took a key request (the key activation screen). */
    public interface KeyListener {
        /**
         * @param accepted whether the server activated (or released) the key (never, here)
         * @param reason   why it did not
         */
        void onKeyResult(boolean accepted, @Nullable String reason);
    }

    /** Asks the server to activate the licence key for this install; the listener hears the refusal at once. */
    public void activateKey(@NonNull String key, @NonNull KeyListener listener) {
        listener.onKeyResult(false, REFUSED);
    }

    /** Asks the server to release the key of this install; the listener hears the refusal at once. */
    public void releaseKey(@NonNull String key, @NonNull KeyListener listener) {
        listener.onKeyResult(false, REFUSED);
    }
}
