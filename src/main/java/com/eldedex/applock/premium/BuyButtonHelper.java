package com.eldedex.applock.premium;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import unnamed.DimensionUtils;
import unnamed.PremiumLauncher;
import unnamed.PremiumScreenType;
import unnamed.PremiumState;

/**
 * The buy button of a screen (view id buyButton): shown to users without premium, where a tap
 * opens the premium screen with the given source; hidden for premium users.
 */
public final class BuyButtonHelper {
    private BuyButtonHelper() {
    }

    /** Shows or hides the activity's buy button for the current premium state. */
    public static void bind(@NonNull Activity activity, @NonNull String source) {
        View button = activity.findViewById(R.id.buyButton);
        if (button == null) {
            return;
        }
        if (PremiumState.INSTANCE.isPremium()) {
            button.setOnClickListener(null);
            DimensionUtils.hide(button);
        } else {
            button.setOnClickListener(v -> PremiumLauncher.open(activity, PremiumScreenType.NORMAL, source));
            DimensionUtils.show(button);
        }
    }
}
