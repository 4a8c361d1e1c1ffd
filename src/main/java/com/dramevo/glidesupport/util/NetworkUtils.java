/*
 * Checks for working internet access by requesting connectivity-check endpoints that reply with an
 * empty HTTP 204. The public check tries the primary endpoint and asks the alternate one only if
 * the first fails. Each probe is a blocking request, so the calling thread waits for it.
 */
package com.dramevo.glidesupport.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class NetworkUtils {
    private static final String ALT_GENERATE_204 = "https://www.qualcomm.cn/generate_204";
    private static final String GOOGLE_GENERATE_204 = "https://clients3.google.com/generate_204";

    public static final NetworkUtils INSTANCE = new NetworkUtils();

    private NetworkUtils() {
    }

    /**
     * Any non-204 status, such as a redirect or login page, counts as offline, and so does any
     * thrown error.
     */
    private final boolean hasInternetConnection(String str) {
        try {
            // Builds a fresh client per probe: 3 seconds each to connect and read, 10 seconds for
            // the whole call.
            Response response = new OkHttpClient.Builder().connectTimeout(3L, TimeUnit.SECONDS).readTimeout(3L, TimeUnit.SECONDS).callTimeout(10L, TimeUnit.SECONDS).build().newCall(new Request.Builder().url(str).build()).execute();
            response.close();
            return response.code() == 204;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean hasInternetConnection() {
        boolean hasInternetConnection = hasInternetConnection(GOOGLE_GENERATE_204);
        // The worst case is two full timeouts, about 20 seconds, before it returns false.
        return !hasInternetConnection ? hasInternetConnection(ALT_GENERATE_204) : hasInternetConnection;
    }
}
