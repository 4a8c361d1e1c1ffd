package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.eldedex.applock.R;

/**
 * Small steps shared by the lock activities.
 */
public final class LockScreenHelper {
    /** Run on every resume of a lock activity: records when a lock screen was last shown. */
    public static final Runnable onResumeTask = AppSettings::onLockShown;

    private LockScreenHelper() {
    }

    /** The overlay permission state a new lock activity is made for (see LockEngine). */
    public static boolean getInitialState(@NonNull Activity activity) {
        return OverlayPermission.canDrawOverlays(activity);
    }

    /**
     * Shows the lock layout's fragment container when the setting allows it and a fragment sits in
     * it (one restored with the activity); hides it otherwise.
     */
    public static void attachFragments(@NonNull Activity activity) {
        View container = activity.findViewById(R.id.fragmentContainer);
        if (container == null) {
            return;
        }
        boolean hasFragment = activity instanceof FragmentActivity
                && ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null;
        DimensionUtils.setVisibility(container,
                AppSettings.isFragmentContainerEnabled() && hasFragment ? View.VISIBLE : View.GONE);
    }
}
