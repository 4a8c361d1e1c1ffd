package com.eldedex.applock;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import unnamed.AppPrefs;
import unnamed.BGNApplicationInterface;

/**
 * The application: sets up preferences and the app's parts once per process, and serves the base
 * activities as their BGNApplicationInterface.
 */
public class AppClass extends Application implements BGNApplicationInterface, Configuration.Provider {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        AppPrefs.initialize(this);
    }

    @Override
    public void schedule(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build();
    }
}
