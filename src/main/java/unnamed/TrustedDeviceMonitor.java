package unnamed;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Watches the connection to trusted Wi-Fi networks or Bluetooth devices (their names are kept in
 * the preferences, see ConnectionType). When a trusted connection is lost, the listeners end the
 * unlock session and lock the app that was locked last; the monitor keeps that request open until
 * the lock is unlocked ({@link #confirm}) or closed without unlock ({@link #cancel}).
 */
public final class TrustedDeviceMonitor {
    // One monitor per connection type for the process; a new lock service takes over its slot.
    private static final java.util.EnumMap<ConnectionType, TrustedDeviceMonitor> monitors =
            new java.util.EnumMap<>(ConnectionType.class);

    private final Context context;
    private final ConnectionType type;
    private final SparseArray<VersionListener> listeners = new SparseArray<>();
    private boolean trustedConnected = false;
    private boolean lockShown = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            onConnectionChanged(intent);
        }
    };

    private TrustedDeviceMonitor(@NonNull Context context, @NonNull ConnectionType type) {
        this.context = context;
        this.type = type;
    }

    /** The monitor of the connection type, listening from its first creation on. */
    @NonNull
    public static synchronized TrustedDeviceMonitor create(@NonNull Application application, @NonNull ConnectionType type) {
        TrustedDeviceMonitor existing = monitors.get(type);
        if (existing != null) {
            return existing;
        }
        TrustedDeviceMonitor monitor = new TrustedDeviceMonitor(application, type);
        monitors.put(type, monitor);
        IntentFilter filter = new IntentFilter();
        if (type == ConnectionType.WIFI) {
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        } else {
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(monitor.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(monitor.receiver, filter);
        }
        return monitor;
    }

    /** Sets the listener of a slot (a later one replaces it). */
    public synchronized void addListener(int slot, @NonNull VersionListener listener) {
        listeners.put(slot, listener);
    }

    /** The lock this monitor asked for is on screen. */
    public synchronized void onLockShown() {
        lockShown = true;
    }

    /** The lock asked for was unlocked. */
    public synchronized void confirm() {
        lockShown = false;
    }

    /** The lock asked for closed without an unlock. */
    public synchronized void cancel() {
        lockShown = false;
    }

    void onConnectionChanged(@NonNull Intent intent) {
        Boolean trusted = readTrusted(intent);
        if (trusted == null) {
            return;
        }
        VersionListener[] targets;
        boolean lost;
        boolean lockPending;
        synchronized (this) {
            if (trusted == trustedConnected) {
                return;
            }
            lost = trustedConnected;
            lockPending = lockShown;
            trustedConnected = trusted;
            targets = new VersionListener[listeners.size()];
            for (int i = 0; i < listeners.size(); i++) {
                targets[i] = listeners.valueAt(i);
            }
        }
        for (VersionListener listener : targets) {
            listener.onVersionChanged(type + ":" + (trusted ? "trusted" : "untrusted"));
            if (lost) {
                // A lock asked for earlier and still on screen is not asked for again.
                listener.onDeviceLocked(!lockPending);
                if (lockPending) {
                    continue;
                }
                listener.onLockStatusChanged(this);
            } else {
                listener.onNetworkLockStatusChanged(this);
            }
        }
    }

    /** Whether the broadcast tells of a trusted connection; null when it tells nothing. */
    @Nullable
    @SuppressWarnings("deprecation")
    private Boolean readTrusted(@NonNull Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null || !info.isConnected()) {
                return false;
            }
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connection = wifi != null ? wifi.getConnectionInfo() : null;
            String ssid = connection != null ? connection.getSSID() : null;
            return ssid != null && isTrusted(ssid.replace("\"", ""));
        }
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null || !isTrusted(device.getAddress())) {
                return null;
            }
            return BluetoothDevice.ACTION_ACL_CONNECTED.equals(action);
        }
        return null;
    }

    private boolean isTrusted(@Nullable String name) {
        if (name == null || name.isEmpty() || !AppPrefs.isInitialized()) {
            return false;
        }
        Set<String> trusted = new HashSet<>(Arrays.asList(AppPrefs.getString(type.prefKey, "").split(",")));
        return trusted.contains(name);
    }
}
