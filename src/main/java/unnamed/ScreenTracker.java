package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.syvano.analytics.Analytics;

/** Sends a screen_view event each time a fragment comes on screen (resumes). */
public final class ScreenTracker {
    private ScreenTracker() {
    }

    /** Can be called from the fragment's constructor: its lifecycle exists from the start. */
    public static void trackScreen(@NonNull Fragment fragment, @NonNull String screenName) {
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (LifecycleOwner owner, Lifecycle.Event event) -> {
            Context context = fragment.getContext();
            if (event == Lifecycle.Event.ON_RESUME && context != null) {
                Analytics.screenView(context, screenName, true);
            }
        });
    }
}
