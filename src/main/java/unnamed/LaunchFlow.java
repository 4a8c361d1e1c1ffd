package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The consent step run once per launcher start: it refreshes the consent state, shows the consent
 * form when one is required, and then tells the listener whether data may be collected.
 */
public final class LaunchFlow {
    private static final Map<Activity, ConsentListener> pending = new WeakHashMap<>();
    private static boolean startedThisLaunch = false;

    private LaunchFlow() {
    }

    /** A fresh launcher start: the next startFlow call runs again. */
    public static synchronized void prepareFirstLaunch() {
        startedThisLaunch = false;
    }

    /**
     * Runs the flow for the activity unless it already ran for this launch. requestCode is the
     * code under which a flow step started for a result reports back through handleResult.
     */
    public static void startFlow(@NonNull Activity activity, int requestCode, @NonNull ConsentListener listener) {
        synchronized (LaunchFlow.class) {
            if (startedThisLaunch) return;
            startedThisLaunch = true;
            pending.put(activity, listener);
        }
        final ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
        info.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        complete(activity, info.canRequestAds());
                        return;
                    }
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                            formError -> complete(activity, info.canRequestAds()));
                },
                error -> complete(activity, info.canRequestAds()));
    }

    /**
     * A flow step started for a result came back: a pending flow of this activity ends, with
     * consent only when the step succeeded and the consent state allows it.
     */
    public static void handleResult(@NonNull Activity activity, boolean success) {
        complete(activity, success && UserMessagingPlatform.getConsentInformation(activity).canRequestAds());
    }

    private static void complete(Activity activity, boolean canCollectData) {
        ConsentListener listener;
        synchronized (LaunchFlow.class) {
            listener = pending.remove(activity);
        }
        if (listener != null) listener.onConsentUpdated(canCollectData);
    }
}
