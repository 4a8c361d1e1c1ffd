package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.eldedex.applock.activities.PremiumActivity;
import com.syvano.analytics.Analytics;

/**
 * Opens the premium screen from a prompt, telling it where the user came from. Premium users
 * are not sent there.
 */
public final class PremiumLauncher {
    private PremiumLauncher() {
    }

    public static void open(@NonNull Context context, @NonNull PremiumScreenType type, @NonNull String source) {
        if (PremiumState.INSTANCE.isPremium()) {
            return;
        }
        Analytics.event(context, "premium_prompt_click").param("source", source).send();
        switch (type) {
            case NORMAL:
                PremiumActivity.start(context, source);
                break;
        }
    }
}
