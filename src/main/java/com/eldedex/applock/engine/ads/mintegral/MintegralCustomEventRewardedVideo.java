/*
 * Adapts Mintegral rewarded video ads to AdMob's mediation rewarded video adapter. initialize
 * resolves the unit id, creates a RewardVideoHandler with a listener that forwards SDK events, and
 * reports success at once. loadAd then either starts a load or, if an ad is already ready, reports
 * it loaded again. showVideo plays only a ready ad. onDestroy detaches the listener and clears the
 * cached video.
 */
package com.eldedex.applock.engine.ads.mintegral;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import unnamed.AppLogger;
import com.mintegral.msdk.out.RewardVideoListener;

public class MintegralCustomEventRewardedVideo implements MediationRewardedVideoAdAdapter {
    /**
     * Created in initialize; loadAd and showVideo use it without a null check, so initialize must
     * run first.
     */
    private RewardVideoHandler rewardVideoHandler;
    /**
     * Used by loadAd's ready path and cleared in onDestroy; the SDK callbacks use the initialize
     * parameter instead.
     */
    private MediationRewardedVideoAdListener adListener;

    @Override
    public void initialize(
            Context context,
            MediationAdRequest mediationAdRequest,
            String customEventInfo,
            MediationRewardedVideoAdListener listener,
            Bundle customEventExtras,
            Bundle mediationExtras) {
        AppLogger.debug("AdLoaderHelper", "Requesting Mintegral rewarded video ad...");

        adListener = listener;

        // A null id is also replaced by the extras value here, and an empty result is passed to
        // the handler rather than failing the request.
        if (customEventInfo == null || customEventInfo.startsWith("ca-app-pub")) {
            customEventInfo = customEventExtras != null ? customEventExtras.getString("parameter", "") : "";
        }
        rewardVideoHandler = new RewardVideoHandler(context, customEventInfo);
        rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {

            // Holds the outer adapter, because inside this anonymous listener "this" refers to the
            // listener.
            private MediationRewardedVideoAdAdapter adapter = MintegralCustomEventRewardedVideo.this;
            // Keeps onVideoCompleted to at most one report per shown ad, whether completion arrives
            // through onVideoComplete or through onAdClose.
            private boolean rewardGranted = false;

            @Override
            public void onVideoLoadSuccess(String s) {
                // Both this callback and onLoadSuccess report the ad as loaded to AdMob.
                listener.onAdLoaded(adapter);

            }

            @Override
            public void onLoadSuccess(String s) {
                listener.onAdLoaded(adapter);
            }

            @Override
            public void onVideoLoadFail(String message) {
                listener.onAdFailedToLoad(adapter, ErrorCodeMapper.toErrorCode(message));
            }

            @Override
            public void onAdShow() {
                // Resets the once-only guard so each new showing can report completion again.
                rewardGranted = false;
                listener.onAdOpened(adapter);
                listener.onVideoStarted(adapter);
            }

            @Override
            public void onAdClose(boolean hintCompleted, String name, float amount) {
                // When the close callback says the video was watched, completion goes through the
                // guard. The reward is then built from the SDK's name and amount truncated to int;
                // for example, an amount of 2.9 gives 2.
                if (hintCompleted) {
                    notifyVideoCompleted();
                    listener.onRewarded(adapter, new RewardItem(name, (int) amount));
                }
                // Close is reported whether or not the reward was earned.
                listener.onAdClosed(adapter);
            }

            @Override
            public void onShowFail(String message) {

            }

            @Override
            public void onVideoAdClicked(String s) {
                listener.onAdClicked(adapter);
            }

            @Override
            public void onVideoComplete(String s) {
                notifyVideoCompleted();
            }

            private void notifyVideoCompleted() {
                if (!rewardGranted) {
                    listener.onVideoCompleted(adapter);
                    rewardGranted = true;
                }
            }

            @Override
            public void onEndcardShow(String s) {

            }
        });

        // Initialization is reported as succeeded right after the handler is built, before any
        // load has run.
        listener.onInitializationSucceeded(this);
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest,
                       Bundle mediationExtras,
                       Bundle customEventExtras) {
        // If we haven't yet loaded the info, do this now.
        if (!rewardVideoHandler.isReady()) {
            // When no ad is ready, loading starts and the result arrives through the listener's
            // load callbacks.
            rewardVideoHandler.load();
        } else if (adListener != null) { // load was complete, notify we're on.
            // When an ad is already ready, it is reported loaded again without another SDK load.
            adListener.onAdLoaded(this);
        }
    }

    @Override
    public void showVideo() {
        // Shows nothing if no ad is ready, and the listener gets no failure call in that case.
        if (rewardVideoHandler.isReady()) {
            rewardVideoHandler.show("");
        }
    }

    @Override
    public boolean isInitialized() {
        // Reports false until initialize has created the handler.
        return rewardVideoHandler != null ? rewardVideoHandler.isInitialized() : false;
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
        if (rewardVideoHandler != null) {
            // The listener is detached first, so no SDK callback reaches the AdMob listener after
            // destroy.
            rewardVideoHandler.setRewardVideoListener(null);
            rewardVideoHandler.clearVideoCache();
            adListener = null;
        }
    }

}
