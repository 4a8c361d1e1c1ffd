package com.eldedex.applock.engine.ads.mintegral;

import android.content.Context;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.MtgNativeHandler;

/** A Mintegral native campaign as an AdMob unified native ad (headline, body, call to action). */
final class NativeAdWrapper extends UnifiedNativeAdMapper {
    NativeAdWrapper(Context context, MtgNativeHandler handler, Campaign campaign) {
        setHeadline(campaign.getAppName());
        setBody(campaign.getAppDesc());
        setCallToAction(campaign.getAdCall());
        // Mintegral counts impressions itself (the custom event hears them as onLoggingImpression).
        setOverrideImpressionRecording(true);
    }
}
