package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Delivers the system's package broadcasts (installed, replaced, removed) to a PackageListener.
 */
public final class PackageEvents {
    private static final Map<PackageListener, BroadcastReceiver> receivers = new WeakHashMap<>();

    private PackageEvents() {
    }

    /** Starts delivering to the listener (once; a second register is ignored). */
    public static void register(@NonNull Context context, @NonNull PackageListener listener) {
        BroadcastReceiver receiver;
        synchronized (receivers) {
            if (receivers.containsKey(listener)) {
                return;
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    dispatch(listener, intent);
                }
            };
            receivers.put(listener, receiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // System broadcasts still reach a receiver that other apps can't reach.
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    public static void unregister(@NonNull Context context, @NonNull PackageListener listener) {
        BroadcastReceiver receiver;
        synchronized (receivers) {
            receiver = receivers.remove(listener);
        }
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // Not registered any more.
            }
        }
    }

    static void dispatch(@NonNull PackageListener listener, @NonNull Intent intent) {
        Uri data = intent.getData();
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        String action = intent.getAction();
        if (packageName == null || action == null) {
            return;
        }
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                listener.onPackageAdded(packageName, replacing);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                // An update first removes the old version; that is reported as the replace.
                if (!replacing) {
                    listener.onPackageRemoved(packageName);
                }
                break;
            case Intent.ACTION_PACKAGE_REPLACED:
                listener.onPackageReplaced(packageName);
                break;
            default:
                break;
        }
    }
}
