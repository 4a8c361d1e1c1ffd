package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Passes the end of a screen's ads on to {@code delegate} only while the activity is neither
 * finishing nor destroyed.
 */
public class ActivityScreenAdsCallback implements ScreenAdsCallback {
    private final Activity activity;
    private final ScreenAdsCallback delegate;

    public ActivityScreenAdsCallback(@NonNull Activity activity, @NonNull ScreenAdsCallback delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void onFinished(boolean canRequestAttentionFromUser) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        delegate.onFinished(canRequestAttentionFromUser);
    }
}
