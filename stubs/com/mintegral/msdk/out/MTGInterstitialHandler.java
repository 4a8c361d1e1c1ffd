// Stand-in for the old Mintegral SDK (com.mintegral.msdk, not served): static interstitials. No ad
// server is reachable here, so every load reports no fill and nothing can be shown.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MTGInterstitialHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> properties;
    private InterstitialListener listener;

    public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
        this.properties = properties;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /** Fetches an ad for the "unit_id" property; the answer (here no fill) comes on the main thread. */
    public void preload() {
        mainHandler.post(() -> {
            InterstitialListener current = listener;
            if (current != null) {
                current.onInterstitialLoadFail("no fill for unit " + properties.get("unit_id"));
            }
        });
    }

    /** Shows the fetched ad; with none fetched the listener hears that showing failed. */
    public void show() {
        InterstitialListener current = listener;
        if (current != null) {
            current.onInterstitialShowFail("no ad loaded");
        }
    }
}
