package com.eldedex.applock.engine.ads.mintegral;

import androidx.annotation.NonNull;

/** The reward of a watched Mintegral video, as AdMob's rewarded-video listener takes it. */
final class RewardItem implements com.google.android.gms.ads.reward.RewardItem {
    private final String type;
    private final int amount;

    RewardItem(String type, int amount) {
        this.type = type == null ? "" : type;
        this.amount = amount;
    }

    @NonNull
    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getAmount() {
        return amount;
    }
}
