// Stand-in for the old Mintegral SDK (com.mintegral.msdk, not served): native ad callbacks.
package com.mintegral.msdk.out;

import java.util.List;

public interface NativeListener {
    /** What a native handler reports about its load. */
    interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onLoggingImpression(int level);

        void onAdFramesLoaded(List<Frame> frames);
    }
}
