package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;
import com.eldedex.applock.utils.xiaomibackground.XiaomiControllerActivity;

/**
 * Starts the lock service where the system lets only a foreground app start services (MIUI after
 * an update): a screen of the app opens for a moment (XiaomiControllerActivity), and while it is
 * up the service is started.
 */
public final class ServiceStarter {
    /** Sent by XiaomiControllerActivity when it was created. */
    public static final String ACTION_ACTIVITY_CREATED = "activity_created_action";

    private ServiceStarter() {
    }

    public static void start(@NonNull Context context) {
        Context app = context.getApplicationContext();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        BroadcastReceiver onCreated = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.unregisterReceiver(this);
                ServiceController.startLockService(app, false);
            }
        };
        broadcasts.registerReceiver(onCreated, new IntentFilter(ACTION_ACTIVITY_CREATED));
        Intent screen = new Intent(app, XiaomiControllerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!IntentUtils.tryStartActivity(app, screen)) {
            broadcasts.unregisterReceiver(onCreated);
            ServiceController.startLockService(app, false);
        }
    }
}
