package com.eldedex.applock.engine.ads.mintegral;

import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

/** Mintegral's rewarded-video handler for one unit, as the rewarded custom event drives it. */
final class RewardVideoHandler {
    private final String unitId;
    private final MTGRewardVideoHandler handler;

    RewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
        this.handler = new MTGRewardVideoHandler(context, unitId);
    }

    /** Whether the handler can load: it has a Mintegral unit id. */
    boolean isInitialized() {
        return !TextUtils.isEmpty(unitId);
    }

    void setRewardVideoListener(RewardVideoListener listener) {
        handler.setRewardVideoListener(listener);
    }

    void load() {
        handler.load();
    }

    boolean isReady() {
        return handler.isReady();
    }

    void show(String rewardId) {
        handler.show(rewardId);
    }

    void clearVideoCache() {
        handler.clearVideoCache();
    }
}
