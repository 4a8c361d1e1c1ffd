package com.eldedex.applock.engine.preload;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import loader.AppListLoader;

/**
 * Loads the app list in the background (the apps with a launcher screen, the system rows and the
 * apps locked last, kept for the app list), one load per start, and stops once the load of its
 * last start is done.
 */
public class PreloadService extends Service {
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        new AppListLoader(this, (apps, recentlyLocked) -> {
            Log.i("Preload", "app list loaded: " + apps.size() + " apps");
            // Stops only if no later start came in meanwhile.
            stopSelf(startId);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
