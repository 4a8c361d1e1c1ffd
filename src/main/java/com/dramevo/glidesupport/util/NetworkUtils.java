package com.dramevo.glidesupport.util;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class NetworkUtils {
    private static final String ALT_GENERATE_204 = "https://www.qualcomm.cn/generate_204";
    private static final String GOOGLE_GENERATE_204 = "https://clients3.google.com/generate_204";

    public static final NetworkUtils INSTANCE = new NetworkUtils();

    private NetworkUtils() {
    }

    /**
     * Only an HTTP 204 reply counts as online. A redirect, a portal page with any other status, or
     * any exception such as a timeout returns false.
     */
    private final boolean hasInternetConnection(String str) {
        try {
            // A new client is built for each probe, with 3 s, 3 s and 10 s limits.
            return FirebasePerfOkHttpClient.execute(new OkHttpClient.Builder().e(3L, TimeUnit.SECONDS).j(3L, TimeUnit.SECONDS).d(10L, TimeUnit.SECONDS).b().newCall(new Request.Builder().k(str).b())).u() == 204;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The second endpoint is tried only if the first fails, so the worst case is two timed-out
     * probes. The call blocks, so keep it off the main thread.
     */
    public final boolean hasInternetConnection() {
        boolean hasInternetConnection = hasInternetConnection(GOOGLE_GENERATE_204);
        return !hasInternetConnection ? hasInternetConnection(ALT_GENERATE_204) : hasInternetConnection;
    }
}
