package u4;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.syvano.core.rate.BGNRateDialog;

import unnamed.RateListener;

/**
 * Shows the rating dialog on a screen.
 */
public final class RatingDialogs {
    private static final String TAG = "BGNRateDialog";

    private RatingDialogs() {
    }

    /**
     * Shows the dialog with the listener, unless one is up already or the screen is going away;
     * the listener hears onShown once it is on its way.
     */
    public static void show(@NonNull FragmentActivity activity, @NonNull BGNRateDialog dialog, @NonNull RateListener listener) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (activity.isFinishing() || manager.isStateSaved() || manager.findFragmentByTag(TAG) != null) {
            return;
        }
        dialog.withListener(listener).show(manager, TAG);
        listener.onShown();
    }
}
