package com.eldedex.applock.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import cf.LicenseChecker;
import unnamed.AppSettings;
import unnamed.CommonUtils;

/**
 * Licence keys of this install, through the licence server (the licence library, cf): activate a
 * key, or give the activated one back. Only the server's yes changes the stored key
 * (AppSettings.getLicenseKey); the answer reaches the callback on the main thread.
 */
public final class LicenseApi {
    private LicenseApi() {
    }

    /** Asks the server to activate {@code key} for this install. */
    public static void activate(@NonNull Context context, @NonNull String key, @NonNull LicenseCallback callback) {
        Context app = context.getApplicationContext();
        LicenseChecker.getInstance().activateKey(key, (accepted, reason) -> CommonUtils.runOnMainThread(() -> {
            if (accepted) {
                AppSettings.setLicenseKey(key);
                callback.onSuccess();
            } else {
                callback.onError(refusal(app, R.string.license_activation_refused, reason));
            }
        }));
    }

    /** Asks the server to release the key activated for this install. */
    public static void deactivate(@NonNull Context context, @NonNull LicenseCallback callback) {
        Context app = context.getApplicationContext();
        LicenseChecker.getInstance().releaseKey(AppSettings.getLicenseKey(), (accepted, reason) -> CommonUtils.runOnMainThread(() -> {
            if (accepted) {
                AppSettings.setLicenseKey(null);
                callback.onSuccess();
            } else {
                callback.onError(refusal(app, R.string.license_deactivation_refused, reason));
            }
        }));
    }

    private static String refusal(Context context, int messageRes, @Nullable String reason) {
        return context.getString(messageRes, reason != null ? reason : "");
    }
}
