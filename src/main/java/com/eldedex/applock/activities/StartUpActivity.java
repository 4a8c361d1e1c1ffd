package com.eldedex.applock.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import java.util.List;

import listitems.AppItem;
import loader.AppListLoader;
import unnamed.AppSettings;

/**
 * The app's start (reached through DefaultStartupActivity from the launcher, or HiddenStartupActivity
 * while the icon is hidden). It shows nothing itself and opens the first screen that is due:
 * the setup wizard until setup is done, then the pattern setup until a pattern is stored, then the
 * app's own lock screen, which opens the main screen after the right pattern or PIN. The wizard
 * comes back here when it is done; the pattern setup opens the main screen itself.
 */
public class StartUpActivity extends AppLockerBaseActivity {
    /** Set while the start hands over to the next screen; the main screen clears it once created. */
    public static boolean isStarting = false;

    /** Sent (in-app) when the preloaded app list is ready; the app list tab waits for it. */
    public static final String ACTION_APP_LIST_LOADED = "com.eldedex.applocker.ACTION_APP_ICON";

    /**
     * App-list preload read by AppListFragment: the task that loads it, and its results (the apps,
     * and the apps locked last). They stay null until the preload has finished.
     */
    @Nullable
    public static AsyncTask<?, ?, ?> task;
    @Nullable
    public static List<AppItem> appInfo;
    @Nullable
    public static List<AppItem> headerInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStarting = true;
        startActivity(nextScreen());
        if (AppSettings.isSetupCompleted()) {
            preloadAppList(getApplicationContext());
        }
        finish();
    }

    /**
     * Starts loading the app list while the lock screen is up, unless a preload is on its way;
     * the result goes to appInfo / headerInfo and ACTION_APP_LIST_LOADED is sent.
     */
    private static void preloadAppList(@NonNull Context context) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        task = new AppListLoader(context, (appItems, headerItems) -> {
            appInfo = appItems;
            headerInfo = headerItems;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_APP_LIST_LOADED));
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Keeps the see-through start theme of the manifest: nothing is shown here. */
    @Override
    public boolean usesAppTheme() {
        return false;
    }

    /**
     * The screen this start opens. An intent's action (e.g. SetMailActivity's SKIP_LOCK_SCREEN)
     * never skips the lock: this activity can be started by other apps.
     */
    @NonNull
    public final Intent nextScreen() {
        if (!AppSettings.isSetupCompleted()) {
            return new Intent(this, NewSetupWizardActivity.class);
        }
        if (AppSettings.NO_PATTERN.equals(AppSettings.getPattern())) {
            return new Intent(this, SetupPatternActivity.class);
        }
        return BaseLockActivity.createLauncherIntent(this);
    }
}
