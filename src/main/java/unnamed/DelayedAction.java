package unnamed;

import androidx.annotation.NonNull;

import com.syvano.core.BGNBaseActivity;
import com.syvano.core.LifecycleCallbacks;

/**
 * Runs {@link #onRun()} each time the activity has resumed, posted to the main thread so it runs
 * once the screen is on show. Created in onCreate, it lasts until the activity is destroyed.
 */
public abstract class DelayedAction {
    protected DelayedAction(@NonNull BGNBaseActivity activity) {
        activity.addLifecycleCallbacks(new LifecycleCallbacks<BGNBaseActivity>() {
            @Override
            public void onResume(@NonNull BGNBaseActivity host) {
                host.postToMainThread(() -> {
                    if (host.isAlive()) onRun();
                });
            }
        });
    }

    public abstract void onRun();
}
