package com.eldedex.applock.engine.ads.mintegral;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;

import java.util.Locale;

/** Turns a Mintegral load-error message into the AdMob error code a mediation listener takes. */
final class ErrorCodeMapper {
    private ErrorCodeMapper() {
    }

    static int toErrorCode(@Nullable String message) {
        if (message == null || message.isEmpty()) {
            return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
        String text = message.toLowerCase(Locale.ROOT);
        if (text.contains("no fill") || text.contains("no ads") || text.contains("no campaign")) {
            return AdRequest.ERROR_CODE_NO_FILL;
        }
        if (text.contains("network") || text.contains("timeout") || text.contains("connect")) {
            return AdRequest.ERROR_CODE_NETWORK_ERROR;
        }
        if (text.contains("unit") || text.contains("param") || text.contains("invalid")) {
            return AdRequest.ERROR_CODE_INVALID_REQUEST;
        }
        return AdRequest.ERROR_CODE_INTERNAL_ERROR;
    }
}
