// Stand-in for the AppLovin MAX ads SDK (com.applovin.mediation.ads), which is not used here:
// every load fails with "no fill" on the main thread, so no ad is ever ready or shown.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxErrors;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAdLoadFailed(adUnitId, MaxErrors.noFill()));
        }
    }

    public boolean isReady() {
        return false;
    }

    /** Nothing is ready, so nothing is shown. */
    public void showAd() {
    }

    public void destroy() {
        listener = null;
    }
}
