package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

/**
 * Lets a screen that sits over other apps go away with them.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * Tells the callback when the user leaves for the home screen or recent apps (false) or the
     * screen goes off (true), until the activity is destroyed.
     */
    public static void attachCallback(@NonNull FragmentActivity activity, @NonNull CommonUtils.Callback<Boolean> callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    callback.call(true);
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    String reason = intent.getStringExtra("reason");
                    if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                        callback.call(false);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        activity.registerReceiver(receiver, filter);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                activity.unregisterReceiver(receiver);
            }
        });
    }
}
