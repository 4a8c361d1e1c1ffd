package unnamed;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.syvano.core.BGNBaseActivity;

/**
 * The defaults of a selling screen ({@link BillingScreenListener}) that is an activity.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    /** The screen itself: every BGN screen is an AppCompatActivity. */
    @NonNull
    public static AppCompatActivity getAppCompatActivity(@NonNull BGNBaseActivity activity) {
        return activity;
    }

    /** Billing runs for a screen that asks for it (see {@link ActivityHost#shouldInitializeBillingClient}). */
    public static boolean isBillingEnabled(@NonNull BGNBaseActivity activity) {
        return activity.shouldInitializeBillingClient();
    }
}
