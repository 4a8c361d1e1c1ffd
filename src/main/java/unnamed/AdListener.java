package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Told about a unit's full-screen ad once registered with {@link AdManager#addListener}; every
 * event is optional, so a listener overrides the ones it needs. Called on the main thread.
 */
public abstract class AdListener {

    /** An ad of the unit has loaded and can be shown. */
    public void onAdLoaded(@Nullable String adUnitId) {
    }

    /** The unit's ad is on screen. */
    public void onAdShown(@Nullable String adUnitId) {
    }

    /** No ad could be loaded or shown (no fill, no network, ...). */
    public void onAdFailed(@NonNull String error) {
    }

    /** The user closed the ad. */
    public void onAdClosed() {
    }
}
