/*
 * Adapts Mintegral native ads to the AdMob custom event native interface. requestNativeAd resolves
 * the Mintegral unit id and builds an MtgNativeHandler that requests one campaign. It registers a
 * listener that turns SDK callbacks into CustomEventNativeListener calls. On load, the first
 * campaign is wrapped in a NativeAdWrapper through DelayedRunner.runOnUiThread and reported in a
 * later posted task; impressions the SDK logs are forwarded to that wrapper. The handler and
 * wrapper fields are shared by the request, the listener and onDestroy, so each request replaces
 * the previous ones.
 */
package com.eldedex.applock.engine.ads.mintegral;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import unnamed.AppLogger;
import com.eldedex.applock.engine.lock.engine3.DelayedRunner;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;

import java.util.List;
import java.util.Map;

/**
 * AdMob native custom event for Mintegral SDK.
 *
 */
public class MintegralCustomEventNative implements CustomEventNative {
    /**
     * Created per request in requestNativeAd and released in onDestroy; it stays null when a
     * request fails the unit id check.
     */
    private MtgNativeHandler nativeHandler;
    /**
     * Assigned only once the SDK returns at least one campaign; the impression callback skips
     * recording while it is null.
     */
    private UnifiedNativeAdMapper nativeAd;

    /**
     * Loads a native ad for the given server parameter.
     */
    @Override
    public void requestNativeAd(Context context,
                                final CustomEventNativeListener listener,
                                String serverParameter,
                                NativeMediationAdRequest mediationAdRequest,
                                Bundle customEventExtras) {
        AppLogger.debug("AdLoaderHelper", "Requesting Mintegral native ad...");

        // When an AdMob ad unit id is passed, the Mintegral unit id is read from the extras.
        if (serverParameter != null && serverParameter.startsWith("ca-app-pub")) {
            // For example, a server parameter starting with ca-app-pub and extras holding
            // parameter=X make X the unit id; missing extras or a missing key give an empty id,
            // which fails below.
            serverParameter = customEventExtras != null ? customEventExtras.getString("parameter", "") : "";
        }

        // A null or empty id ends the request here with error code 1, before any SDK handler is
        // created.
        if (TextUtils.isEmpty(serverParameter)) {
            Log.e("MintegralNativeAdapter", "Bundle does not contain the required information, dumping bundle itself.\n"
                    + (customEventExtras != null ? customEventExtras.toString() : ""));

            listener.onAdFailedToLoad(1);
            return;
        }

        Map<String, Object> nativeProperties = MtgNativeHandler.getNativeProperties(serverParameter);
        // Limits each load to one campaign, matching buildNativeAd's use of only the first list
        // entry.
        nativeProperties.put("ad_num", 1);
        nativeHandler =
                new MtgNativeHandler(nativeProperties, context);

        nativeHandler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int i) {
                // Hands the campaign list to buildNativeAd through DelayedRunner.runOnUiThread
                // instead of building the wrapper inside the SDK callback.
                DelayedRunner.runOnUiThread(()->
                        buildNativeAd(campaigns, context, listener));
            }

            private void buildNativeAd(
                    List<Campaign> campaigns,
                    Context context,
                    CustomEventNativeListener listener) {
                // A null or empty list returns without calling the listener, so AdMob gets neither
                // a load nor a failure for that request.
                if (campaigns == null || campaigns.size() <= 0) {
                    return;
                }
                Campaign campaign = campaigns.get(0);
                nativeAd = new NativeAdWrapper(context, nativeHandler, campaign);
                // The load is reported in a separate posted task, after nativeAd has been
                // assigned, so the listener receives the new wrapper.
                DelayedRunner.post(()->
                        notifyAdLoaded(listener));
            }

            private void notifyAdLoaded(CustomEventNativeListener listener) {
                listener.onAdLoaded(nativeAd);
            }

            @Override
            public void onAdLoadError(String message) {
                // The SDK's error text is turned into an AdMob error code by ErrorCodeMapper.
                listener.onAdFailedToLoad(ErrorCodeMapper.toErrorCode(message));
            }

            @Override
            public void onAdClick(Campaign campaign) {
                listener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(int level) {
                if (nativeAd != null) {
                    nativeAd.recordImpression();
                }
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
                // Ignore.
            }
        });

        // The listener is attached before this check, but loading only starts for unified native
        // requests. Other requests fail with code 1, and the unloaded handler remains until
        // onDestroy releases it.
        if (!mediationAdRequest.isUnifiedNativeAdRequested()) {
            Log.e("MintegralNativeAdapter", "Failed to load ad. Request must be for unified native ads.");
            listener.onAdFailedToLoad(1);
        } else {
            nativeHandler.setMustBrowser(false);
            nativeHandler.load();
        }
    }

    @Override
    public void onDestroy() {
        if (nativeHandler != null) {
            nativeHandler.release();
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
}
