package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.syvano.analytics.Analytics;

/**
 * Shows a loaded full-screen ad on a screen and reports it.
 */
public final class InterstitialHelper {
    private final BGNApplicationInterface app;

    public InterstitialHelper(@NonNull BGNApplicationInterface app) {
        this.app = app;
    }

    /** Shows the ad of the unit on the next main-thread turn, if one is ready then. */
    public void show(@NonNull Activity activity, @NonNull String adUnitId) {
        app.schedule(() -> {
            if (!activity.isFinishing() && AdManager.show(activity, adUnitId)) {
                Analytics.event(activity, "interstitial_show").param("unit", adUnitId).send();
            }
        });
    }
}
