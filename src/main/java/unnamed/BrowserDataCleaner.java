package unnamed;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import androidx.annotation.NonNull;

/**
 * Wipes what web pages left in the app's WebView data: cookies, web storage (local storage,
 * IndexedDB, caches of web apps), saved HTTP logins, form data and location grants. The tabs clear
 * their page cache and back/forward lists themselves (BrowserTabFragment). Main thread.
 */
public final class BrowserDataCleaner {
    private static final String TAG = "BrowserDataCleaner";

    private BrowserDataCleaner() {
    }

    @SuppressWarnings("deprecation")
    public static void clear(@NonNull Context context) {
        try {
            CookieManager cookies = CookieManager.getInstance();
            cookies.removeSessionCookies(null);
            cookies.removeAllCookies(null);
            cookies.flush();
            WebStorage.getInstance().deleteAllData();
            WebViewDatabase database = WebViewDatabase.getInstance(context.getApplicationContext());
            database.clearHttpAuthUsernamePassword();
            database.clearFormData();
            GeolocationPermissions.getInstance().clearAll();
        } catch (RuntimeException e) {
            // No WebView on this device (missing or being updated): it holds no data either.
            AppLogger.warn(TAG, "cannot clear WebView data", e);
        }
    }
}
