package com.eldedex.applock.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppPrefs;

/**
 * Tells the registered listeners, on the main thread, that one of the permissions the lock needs
 * (usage access, display over other apps) was switched in the system settings. The system is
 * watched only while a listener is registered.
 */
public final class MainThreadRunner {

    /** Hears that a lock permission may have changed; check it again. */
    public interface Listener {
        void onPermissionChanged();
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private static AppOpsManager.OnOpChangedListener watcher;
    @Nullable
    private static AppOpsManager appOps;
    /** The application whose permissions are watched (a new one, as under tests, is watched anew). */
    @Nullable
    private static Context watchedContext;

    private MainThreadRunner() {
    }

    /** Adds the listener once (an equal listener is not added again). */
    public static synchronized void register(@NonNull Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (watcher == null || watchedContext != AppPrefs.getContext()) {
            stopWatching();
            startWatching();
        }
    }

    /** Removes the listener (or one equal to it); the watch stops with the last one. */
    public static synchronized void unregister(@NonNull Listener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            stopWatching();
        }
    }

    private static void stopWatching() {
        if (watcher != null && appOps != null) {
            appOps.stopWatchingMode(watcher);
        }
        watcher = null;
        appOps = null;
        watchedContext = null;
    }

    private static void startWatching() {
        Context context = AppPrefs.getContext();
        AppOpsManager manager = context == null ? null : (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (manager == null) {
            return;
        }
        String packageName = context.getPackageName();
        AppOpsManager.OnOpChangedListener opWatcher = (op, changedPackage) -> {
            if (packageName.equals(changedPackage)) {
                mainHandler.post(MainThreadRunner::notifyListeners);
            }
        };
        manager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, packageName, opWatcher);
        manager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, packageName, opWatcher);
        appOps = manager;
        watcher = opWatcher;
        watchedContext = context;
    }

    private static void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onPermissionChanged();
        }
    }
}
