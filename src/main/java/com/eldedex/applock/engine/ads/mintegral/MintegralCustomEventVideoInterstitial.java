/*
 * Adapts Mintegral interstitial video ads to AdMob's custom event interstitial interface.
 * requestInterstitialAd resolves the unit id and creates an MTGInterstitialVideoHandler. It
 * forwards the handler's load, show, click and close callbacks to the AdMob listener, then starts
 * loading. showInterstitial asks the handler whether an ad is ready instead of tracking readiness
 * in a field. onDestroy clears the video cache.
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
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

/**
 * AdMob video interstitial custom event for Mintegral SDK.
 *
 */
public class MintegralCustomEventVideoInterstitial implements CustomEventInterstitial {
    /**
     * Created per valid request; it stays null when the unit id is empty, which showInterstitial
     * and onDestroy both check.
     */
    private MTGInterstitialVideoHandler videoHandler;

    @Override
    public void requestInterstitialAd(Context context,
                                      final CustomEventInterstitialListener listener,
                                      String serverParameter,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle customEventExtras) {
        AppLogger.debug("AdLoaderHelper", "Requesting Mintegral video interstitial ad...");

        // When an AdMob ad unit id is passed, the Mintegral unit id is read from the extras.
        if (serverParameter != null && serverParameter.startsWith("ca-app-pub")) {
            // The extras key "parameter" supplies the Mintegral unit id; missing extras or a
            // missing key give an empty id.
            serverParameter = customEventExtras != null ? customEventExtras.getString("parameter", "") : "";
        }

        // A null or empty id fails with error code 1 before any handler exists.
        if (TextUtils.isEmpty(serverParameter)) {
            Log.e("MintegralIntAdapter", "Bundle does not contain the required information, dumping bundle itself.\n"
                    + (customEventExtras != null ? customEventExtras.toString() : ""));

            listener.onAdFailedToLoad(1);
            return;
        }

        videoHandler = new MTGInterstitialVideoHandler(context, serverParameter);
        videoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(String s) {
                // Both this callback and onVideoLoadSuccess report the ad as loaded to AdMob.
                listener.onAdLoaded();
            }

            @Override
            public void onVideoLoadSuccess(String s) {
                listener.onAdLoaded();
            }

            @Override
            public void onVideoLoadFail(String s) {
                // Failure text from the SDK is mapped to an AdMob error code.
                listener.onAdFailedToLoad(ErrorCodeMapper.toErrorCode(s));
            }

            @Override
            public void onAdShow() {
                listener.onAdOpened();
            }

            @Override
            public void onShowFail(String s) {
                // Ignore.
            }

            @Override
            public void onVideoAdClicked(String s) {
                listener.onAdClicked();
            }

            @Override
            public void onVideoComplete(String s) {
                // Ignore.
            }

            @Override
            public void onEndcardShow(String s) {
                // Ignore.
            }

            @Override
            public void onAdClose(boolean completed) {
                // Close is forwarded the same way whether or not the video finished playing.
                listener.onAdClosed();
            }
        });
        videoHandler.load();
    }

    @Override
    public void showInterstitial() {
        // Readiness comes from the handler itself, so an adapter whose request failed shows
        // nothing.
        if (videoHandler != null && videoHandler.isReady()) {
            videoHandler.show();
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
        if (videoHandler != null) {
            // Only the cached video is cleared; the handler and its listener stay referenced by
            // this instance.
            videoHandler.clearVideoCache();
        }
    }
}
