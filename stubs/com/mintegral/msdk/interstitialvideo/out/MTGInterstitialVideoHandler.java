// Stand-in for the old Mintegral SDK (com.mintegral.msdk, not served): video interstitials. No ad
// server is reachable here, so every load reports no fill and no video is ever ready.
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MTGInterstitialVideoHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private InterstitialVideoListener listener;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /** Fetches a video; the answer (here no fill) comes on the main thread. */
    public void load() {
        mainHandler.post(() -> {
            InterstitialVideoListener current = listener;
            if (current != null) {
                current.onVideoLoadFail("no fill for unit " + unitId);
            }
        });
    }

    /** Whether a fetched video waits to be shown: never here, as no load succeeds. */
    public boolean isReady() {
        return false;
    }

    /** Shows the fetched video; with none fetched the listener hears that showing failed. */
    public void show() {
        InterstitialVideoListener current = listener;
        if (current != null) {
            current.onShowFail("no video loaded");
        }
    }

    /** Drops fetched videos: the stand-in never holds one. */
    public void clearVideoCache() {
        // nothing to drop
    }
}
