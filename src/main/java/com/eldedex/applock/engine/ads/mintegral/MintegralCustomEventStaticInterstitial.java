/*
 * Adapts Mintegral static interstitials to AdMob's custom event interstitial interface.
 * requestInterstitialAd resolves the unit id and builds an MTGInterstitialHandler keyed by
 * unit_id. It then attaches a listener that forwards SDK events to AdMob and preloads the ad. The
 * load-success callback sets interstitialReady, which showInterstitial checks before showing.
 * onDestroy only drops the handler reference.
 */
package com.eldedex.applock.engine.ads.mintegral;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import unnamed.AppLogger;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;

import java.util.HashMap;

/**
 * AdMob static interstitial custom event for Mintegral SDK.
 *
 */
public class MintegralCustomEventStaticInterstitial implements CustomEventInterstitial {
    private MTGInterstitialHandler interstitialHandler;
    /**
     * Set by the SDK load callback and not reset anywhere in this class, so it stays true for the
     * instance after the first successful load.
     */
    private boolean interstitialReady = false;

    @Override
    public void requestInterstitialAd(Context context,
                                      final CustomEventInterstitialListener listener,
                                      String serverParameter,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle customEventExtras) {
        AppLogger.debug("AdLoaderHelper", "Requesting Mintegral static interstitial ad...");

        // When an AdMob ad unit id is passed, the Mintegral unit id is read from the extras.
        if (serverParameter != null && serverParameter.startsWith("ca-app-pub")) {
            // The extras key "parameter" supplies the Mintegral unit id; missing extras or a
            // missing key yield an empty id.
            serverParameter = customEventExtras != null ? customEventExtras.getString("parameter", "") : "";
        }

        // A null or empty id fails with error code 1, and no handler is created.
        if (TextUtils.isEmpty(serverParameter)) {
            Log.e("MintegralIntAdapter", "Bundle does not contain the required information, dumping bundle itself.\n"
                    + (customEventExtras != null ? customEventExtras.toString() : ""));

            listener.onAdFailedToLoad(1);
            return;
        }

        HashMap<String, Object> properties = new HashMap<>();
        // The unit id is handed to the SDK under the key unit_id.
        properties.put("unit_id", serverParameter);
        interstitialHandler = new MTGInterstitialHandler(context, properties);
        interstitialHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess() {
                interstitialReady = true;
                listener.onAdLoaded();
            }

            @Override
            public void onInterstitialLoadFail(String s) {
                // Maps the SDK's failure text to an AdMob error code.
                listener.onAdFailedToLoad(ErrorCodeMapper.toErrorCode(s));
            }

            @Override
            public void onInterstitialShowSuccess() {
                listener.onAdOpened();
            }

            @Override
            public void onInterstitialShowFail(String s) {
                // Ignore.
            }

            @Override
            public void onInterstitialClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onInterstitialAdClick() {
                listener.onAdClicked();
            }
        });
        interstitialHandler.preload();
    }

    @Override
    public void showInterstitial() {
        // Nothing is shown when there is no handler (before a valid request or after onDestroy) or
        // when no load has completed.
        if (interstitialHandler == null || !interstitialReady) {
            return;
        }
        // Exceptions from the SDK show call are swallowed, and AdMob is not told that showing
        // failed.
        try {
            interstitialHandler.show();
        } catch (Exception e) {
            // Ignore crashes.
        }
    }

    @Override
    public void onPause() {
        // Ignore event.
    }

    @Override
    public void onResume() {
        // Ignore event.
    }

    @Override
    public void onDestroy() {
        // Dropping the handler makes later showInterstitial calls return early.
        interstitialHandler = null;
    }
}
