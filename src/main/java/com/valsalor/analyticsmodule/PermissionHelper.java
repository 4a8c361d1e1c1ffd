package com.valsalor.analyticsmodule;

import android.app.Activity;

import androidx.annotation.NonNull;

import cf.LicenseChecker;

/**
 * The licence check of the lock screens, through the licence library (cf.LicenseChecker): whether
 * the install is licensed, and the library's own screen for an install that is not.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /** Told of the licence answer. */
    public interface CheckCallback {
        /**
         * @param licensed        whether the install is licensed
         * @param attemptRedirect whether the library wants to show its own screen
         */
        void onResult(boolean licensed, boolean attemptRedirect);
    }

    /** Asks the licence library; the callback hears its answer. */
    public static void check(@NonNull CheckCallback callback) {
        LicenseChecker.getInstance().addListener((licensed, attemptRedirect, reason) ->
                callback.onResult(licensed, attemptRedirect));
    }

    /** Lets the library show its "not allowed" screen; the callback hears whether it took the user there. */
    public static void requestMissing(@NonNull Activity activity, @NonNull LicenseChecker.RedirectCallback callback) {
        LicenseChecker.getInstance().showDontAllowScreenIfNecessary(activity, callback);
    }
}
