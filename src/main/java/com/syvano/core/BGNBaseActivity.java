/*
 * Base activity that keeps lifecycle state flags and relays each lifecycle, result, key, back and
 * focus event to two listener lists, mostly inside blocks handed to the application's schedule.
 * The setContentViewWithInsets methods let the layout draw under the status bar. They attach one
 * of three insets listeners, which store the top inset through the static accessors at the end of
 * the class and then drain readyQueue. Work can wait in three places: readyQueue until insets
 * arrive, pausedQueue until the next resume, and a single pendingRunnable until destroy. Every
 * start call first asks the intent interceptors and sets startingActivity, which onUserLeaveHint
 * and onResume read. A fresh launcher start begins the launch flow with request code 125, and
 * onActivityResult hands that result back.
 */
package com.syvano.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import unnamed.ActivityHost;
import unnamed.BackHandlingFragment;
import unnamed.BGNApplicationInterface;
import unnamed.BoundedQueue;
import unnamed.CommonUtils;
import unnamed.ConsentListener;
import unnamed.DebugFlags;
import unnamed.DebugPanelState;
import unnamed.DevAssert;
import unnamed.DimensionUtils;
import unnamed.IntentInterceptor;
import unnamed.LaunchFlow;
import unnamed.LauncherHandler;
import unnamed.LocaleHelper;
import unnamed.MainThreadHandler;
import unnamed.PermissionRequester;
import unnamed.ScreenNames;
import unnamed.SessionTracker;

/**
 * Subclasses need an Application that implements BGNApplicationInterface: getBgnApplication casts
 * to it unchecked, and onCreate stops early for any other non-null application.
 */
public abstract class BGNBaseActivity extends AppCompatActivity implements ActivityHost, LifecycleHost<BGNBaseActivity>, ConsentListener {
    public final Handler handler = new MainThreadHandler(this);
    /**
     * Notified with the Application.ActivityLifecycleCallbacks method names, for this one activity
     * only, and emptied by clearLifecycleState after the destroy dispatch.
     */
    public final List<Application.ActivityLifecycleCallbacks> lifecycleCallbacks = new ArrayList<>();
    public final List<WindowFocusListener> windowFocusListeners = new ArrayList<>();
    /**
     * Richer listeners that also receive results, key events, back presses, focus changes and
     * finishing. addLifecycleCallbacks keeps at most one equal entry.
     */
    public final List<LifecycleCallbacks<BGNBaseActivity>> lifecycleListeners = new ArrayList<>();
    /**
     * Consulted by every start method; one interceptor answering true stops the launch. In
     * clearLifecycleState each one is passed to the application's cancel.
     */
    public final List<IntentInterceptor> intentInterceptors = new ArrayList<>();

    /** Tracks keys of views to which inset padding has already been applied. */
    public final Set<String> insetViewKeys = new HashSet<>();
    /**
     * Within this class it is only cleared, in onDestroy.
     */
    public final Set<String> visibleKeys = new HashSet<>();
    /**
     * Holds runnables from runWhenReady that arrive while statusBarInset is still 0. It is drained
     * through onInsetsApplied once an insets listener gets its first insets.
     */
    public final Queue<Runnable> readyQueue = new BoundedQueue<>(10);
    /**
     * Runnables from runOrDeferUntilResumed wait here until the post-resume flush in
     * schedulePausedQueueFlush.
     */
    public final Queue<Runnable> pausedQueue = new BoundedQueue<>(10);
    public boolean destroyed = false;
    /**
     * Set inside the scheduled onCreate block rather than synchronously, so isCreated and isAlive
     * stay false until that block runs. Cleared in onDestroy.
     */
    public boolean created = false;
    public boolean started = false;
    public boolean resumed = false;
    /**
     * True while this instance comes from recreate(). onSaveInstanceState stores it under
     * "mRecreating", onCreate reads it back, and start and resume listener dispatch is skipped
     * until onResume clears it.
     */
    public boolean recreating = false;
    /**
     * Set by onNewIntent and cleared in onResume; in between, isInForeground reports true for a
     * started activity.
     */
    public boolean newIntentReceived = false;
    /**
     * Set just before each start call that is not intercepted. onUserLeaveHint uses it to tell a
     * start made by this activity from the user leaving. Every resume after the first resets it.
     */
    public boolean startingActivity = false;
    public boolean contentReady = false;
    /**
     * Separate from Activity.isFinishing. Only notifyFinishing sets it, and nothing here resets
     * it, so finishing is announced once per instance.
     */
    public boolean finishing = false;
    public boolean leavingApp = false;
    @Nullable
    public Runnable pendingRunnable;
    /**
     * Lets the first onResume keep a startingActivity value set during creation.
     */
    public boolean firstLaunch = true;
    /**
     * Both counters are only ever incremented.
     */
    public int pauseCount = 0;
    public int stopCount = 0;
    /**
     * Stays 0 until an insets listener stores the first top inset; runWhenReady reads 0 as not yet
     * known.
     */
    public int statusBarInset = 0;

    /**
     * The drain takes two more schedule hops: this block calls flushPausedRunnablesOf, and its
     * flushPausedRunnables schedules the drain itself.
     */
    private void schedulePausedQueueFlush() {
        getBgnApplication().schedule(new Runnable() {
            @Override
            public void run() {
                flushPausedRunnablesOf(BGNBaseActivity.this);
            }
        });
    }

    public int getPauseCount() {
        return pauseCount;
    }

    @NonNull
    public String getScreenName() {
        return ScreenNames.nameOf(this);
    }

    public final int getStatusBarInset() {
        return statusBarInset;
    }

    public void onFinishing() {}
    public void onStatusBarInsetApplied() {}

    /**
     * Runs pendingRunnable, clears it, and returns whether one was set. The field is cleared only
     * after run returns, so a runnable that throws stays pending.
     */
    public final boolean runPendingRunnable() {
        if (hasPendingRunnable()) {
            pendingRunnable.run();
            pendingRunnable = null;
            return true;
        }

        return false;
    }

    public boolean canFinishOnBack() {
        return false;
    }

    public final void postToMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    public final void postDelayedToMainThread(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public final void cancelMainThreadCallback(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Passing null, as onDestroy and notifyFinishing do, removes every pending callback and
     * message on the handler.
     */
    public final void cancelAllMainThreadCallbacks(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    @Deprecated
    public final void removeActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        lifecycleCallbacks.remove(callback); // NOTE: Not thread safe.
    }

    public final boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty argument list gives true.
     */
    public final boolean hasAllPermissions(String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(permission)) return false;
        }
        return true;
    }

    /**
     * An empty argument list gives false.
     */
    public final boolean hasAnyPermission(String... permissions) {
        for (String permission : permissions) {
            if (hasPermission(permission)) return true;
        }
        return false;
    }

    /**
     * Requests only the permissions not yet granted and returns whether a request went out. For
     * example, given CAMERA and RECORD_AUDIO with CAMERA already granted, only RECORD_AUDIO is
     * requested and the result is true. If both are granted, none are passed, or
     * DebugFlags.permissionsDisabled is set, nothing is asked and the result is false. The outcome
     * reaches listeners through onRequestPermissionsResult.
     */
    public final boolean requestPermissionsIfNeeded(int requestCode, String... permissions) {
        if (DebugFlags.permissionsDisabled) return false;

        List<String> neededPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission))
                neededPermissions.add(permission); // Permission is not granted yet.
        }

        if (neededPermissions.size() > 0) {
            // Request permissions from the user.
            PermissionRequester.requestPermissions(this, neededPermissions.toArray(new String[0]), requestCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns whether the launch flow should be started when the activity is freshly created
     * from a launcher intent.
     *
     * @return true to start the launch flow.
     */
    public boolean shouldRequestPermissions() {
        return true;
    }

    @Override
    public boolean shouldInitializeBillingClient() {
        return true;
    }

    /**
     * Adds the view keys for all updating views that should perform their padding update when insets
     * are applied for the first time.
     *
     * @param views The views whose padding should get updated.
     */
    public final void trackViewKeys(View... views) {
        // Nothing happens unless an insets setup has set contentReady; while the inset is unknown,
        // the work waits in readyQueue. A view is padded only when its key is newly added, so a
        // view that an insets listener or an earlier call already handled keeps its padding.
        runWhenReady(() -> {
            for (View v : views) {
                final String key = CommonUtils.viewKey(v);
                if (insetViewKeys.add(key)) {
                    DimensionUtils.setTopPadding(v, statusBarInset);
                }
            }
        });
    }

    /**
     * Inflates the layout with no parent, lets it draw under the status bar, and attaches a
     * RootInsetsListener; requestApplyInsets asks for a dispatch so that listener runs. With
     * DebugFlags.insetsEnabled off this is a plain setContentView, and contentReady stays false,
     * so later runWhenReady calls are dropped.
     */
    public final void setContentViewWithInsets(@LayoutRes int resId, boolean trackView) {
        getBgnApplication().schedule(() -> {
            if (DebugFlags.insetsEnabled) {
                // Set before the view is installed, so from here on runWhenReady queues runnables
                // instead of dropping them.
                contentReady = true;
                View view = getLayoutInflater().inflate(resId, null, false);
                view.setFitsSystemWindows(true);
                DimensionUtils.setSystemUiVisibility(view, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                setContentView(view);
                final View rootView = view.getRootView();
                view.setOnApplyWindowInsetsListener(new RootInsetsListener(
                        BGNBaseActivity.this, trackView, view, rootView));
                view.requestApplyInsets();
            } else {
                setContentView(resId);
            }
        });
    }

    /**
     * Same steps as the layout-id version, but for a view the caller built, with a
     * SingleViewInsetsListener.
     */
    public final void setContentViewWithInsets(View view, boolean trackView) {
        getBgnApplication().schedule(() -> {
            if (DebugFlags.insetsEnabled) {
                contentReady = true;
                view.setFitsSystemWindows(true);
                DimensionUtils.setSystemUiVisibility(view, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                setContentView(view);
                final View rootView = view.getRootView();
                view.setOnApplyWindowInsetsListener(new SingleViewInsetsListener(
                        BGNBaseActivity.this, trackView, view, rootView));
                view.requestApplyInsets();
            } else {
                setContentView(view);
            }
        });
    }

    /**
     * Like the layout-id version, but an ExtraViewsInsetsListener also pads the views with the
     * given ids. They are looked up after setContentView has installed the layout.
     */
    public final void setContentViewWithInsetsAndViews(@LayoutRes int resId, boolean trackView, @IdRes int... additionalViews) {
        getBgnApplication().schedule(() -> {
            if (DebugFlags.insetsEnabled) {
                contentReady = true;
                View view = getLayoutInflater().inflate(resId, null, false);
                view.setFitsSystemWindows(true);
                DimensionUtils.setSystemUiVisibility(view, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                setContentView(view);
                final View rootView = view.getRootView();
                view.setOnApplyWindowInsetsListener(new ExtraViewsInsetsListener(
                        BGNBaseActivity.this, trackView, view, additionalViews, rootView));
                view.requestApplyInsets();
            } else {
                setContentView(resId);
            }
        });
    }

    /**
     * Runs the given runnable once the window insets are known, if the content was set with insets.
     *
     * @param runnable The runnable to run.
     */
    public final void runWhenReady(final Runnable runnable) {
        // Before any insets setup has run, the runnable is discarded, not kept.
        if (!contentReady) return;

        // A zero inset counts as unknown. The runnable then waits for the drain that each insets
        // listener triggers on its first dispatch.
        if (statusBarInset == 0) {
            // Pending due to pending values for window insets.
            readyQueue.offer(runnable);
        } else {
            runnable.run();
        }
    }

    @Deprecated
    public final void addActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        // Removing first keeps at most one equal entry and moves it to the end of the notification
        // order; addLifecycleCallbacks does the same for its list.
        removeActivityLifecycleCallback(callback); // NOTE: Not thread safe.
        lifecycleCallbacks.add(callback); // NOTE: Not thread safe.
    }

    @Override
    public final void addLifecycleCallbacks(LifecycleCallbacks<BGNBaseActivity> callback) {
        removeLifecycleCallbacks(callback);
        lifecycleListeners.add(callback);
    }

    @Override
    public final void removeLifecycleCallbacks(LifecycleCallbacks<BGNBaseActivity> callback) {
        lifecycleListeners.remove(callback);
    }


    /**
     * Stores the runnable and registers a listener that sets pendingRunnable back to null when
     * this activity's onDestroy dispatch runs.
     */
    public void setPendingRunnableUntilDestroy(Runnable runnable) {
        pendingRunnable = runnable;
        addLifecycleCallbacks(new LifecycleCallbacks<BGNBaseActivity>() {
            @Override
            public void onDestroy(@NonNull BGNBaseActivity activity) {
                BGNBaseActivity.setPendingRunnable(activity, null);
            }
        });
    }

    @Override
    public boolean isAlive() {
        // Combines the created flag from the scheduled onCreate block, the platform's finishing
        // state, this class's own finishing flag and the platform's destroyed state.
        return isCreated() && !isFinishing() && !finishing && !isDestroyed();
    }

    @Override
    public boolean isAttached() {
        return !isDestroyed();
    }

    @Override
    public Context asContext() {
        return this;
    }

    public final boolean hasPendingRunnable() {
        return pendingRunnable != null;
    }

    public final boolean isCreated() {
        return created;
    }

    public final boolean isInForeground() {
        // True when resumed, or when started and a new intent has arrived since the last resume.
        return resumed || (started && newIntentReceived);
    }

    /**
     * Overridable. By default it is the launcher-intent check, which onCreate uses to decide
     * whether to begin the launch flow.
     */
    public boolean isLauncherLaunch() {
        return isMainLauncherIntent();
    }

    /**
     * True for a MAIN intent with a launcher or leanback launcher category. Also true when the
     * intent names the package's launcher component explicitly, or when it carries the HOME
     * category. Any exception gives false.
     */
    public final boolean isMainLauncherIntent() {
        final Intent intent = getIntent();
        if (intent == null) return false;

        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) ||
                    intent.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)) {
                return true;
            }
        }

        // This second check covers intents that lack the MAIN action or a launcher category, by
        // comparing their component with the package's launch intent.
        try {
            final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null && launchIntent.getComponent() != null && launchIntent.getComponent().equals(intent.getComponent())) {
                return true;
            }
            // Reached whenever the components do not match, whatever the intent's action.
            return intent.hasCategory(Intent.CATEGORY_HOME);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when any interceptor claims the intent; the start methods then return without launching
     * and without setting startingActivity.
     */
    public final boolean shouldInterceptIntent(final Intent intent) {
        return CommonUtils.anyMatch(intentInterceptors, hf -> hf.shouldIntercept(intent));
    }

    public final boolean shouldInterceptIntentForResult(final Intent intent, final int requestId) {
        return CommonUtils.anyMatch(intentInterceptors, hf -> hf.shouldInterceptForResult(intent, requestId));
    }

    public final boolean isStartingActivity() {
        return startingActivity;
    }

    public final boolean isLeavingApp() {
        return leavingApp;
    }

    public final void setStartingActivity(boolean state) {
        startingActivity = state;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Listeners are asked in registration order. The first one that returns true consumes the
        // event, and neither later listeners nor the default dispatch see it.
        for (LifecycleCallbacks<BGNBaseActivity> callback : lifecycleListeners) {
            if (callback.onKeyEvent(this, event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Resolved through the application context rather than through this activity's wrapped
        // base context.
        return getApplication().getSharedPreferences(name, mode);
    }

    @SuppressWarnings("unchecked")
    public <T extends BGNApplicationInterface> T getBgnApplication() {
        // Unchecked cast to whatever type the caller expects, so a mismatch shows up as a
        // ClassCastException where the result is used. onCreate checks for BGNApplicationInterface
        // before setup goes on.
        return (T) getApplication();
    }

    @SuppressWarnings("unchecked")
    public final <T extends Application> T getApplicationAs(Class<T> clazz) {
        // Returns null instead of throwing when the application is not of the requested class.
        return clazz.isInstance(getApplication()) ? (T) getApplication() : null;
    }

    @Override
    public void attachBaseContext(Context baseContext) {
        // Wrapping before super means every resource lookup through this activity uses the context
        // that LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(baseContext));
    }

    @Override
    public void finish() {
        // Listeners hear of finishing before the platform starts it. notifyFinishing's flag makes
        // the later checks in onPause and onStop skip a second dispatch.
        notifyFinishing();
        super.finish();
    }

    @Override
    public void finishAffinity() {
        notifyFinishing();
        super.finishAffinity();
    }

    @Override
    public void finishAndRemoveTask() {
        notifyFinishing();
        super.finishAndRemoveTask();
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    @Override
    public void onConsentUpdated(boolean canCollectData) {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 125 is the one onCreate passes to LaunchFlow.startFlow. RESULT_OK is
        // reported as true; any other result code is reported as false.
        getBgnApplication().schedule(() -> {
            if(requestCode == 125) {
                LaunchFlow.handleResult(this, resultCode == Activity.RESULT_OK);
            }
        });

        // Unlike most dispatches here this one is not scheduled, and it covers every request code,
        // including 125.
        CommonUtils.forEachSafe(lifecycleListeners, qr -> qr.onActivityResult(this, requestCode, resultCode, data));
    }

    @Override
    public void onBackPressed() {
        // BackHandlingFragment instances get the press first. When consumeByType reports it
        // consumed, neither the default handling nor the listeners' onBackPressed runs.
        if (!CommonUtils.consumeByType(getSupportFragmentManager().getFragments(),
                BackHandlingFragment.class, BackHandlingFragment::onBackPressed)) {
            super.onBackPressed();

            // Listeners are told only after the default back handling has run.
            getBgnApplication().schedule(() -> CommonUtils.forEach(lifecycleListeners, qr -> qr.onBackPressed(this)));
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // A null application passes this check. Any other application that lacks
        // BGNApplicationInterface fails the assertion, and the method returns before
        // super.onCreate and before all the setup below.
        if (getApplication() != null && !(getApplication() instanceof BGNApplicationInterface)) {
            DevAssert.fail("You MUST use BGNApplication class if you want to use base activity. Implementing BGNConsentInterface is not enough from now on.");
            return;
        }

        super.onCreate(savedInstanceState);

        getBgnApplication().schedule(() -> {
            if (savedInstanceState != null) {
                // Reads back the flag that recreate() set in the previous instance and
                // onSaveInstanceState saved.
                recreating = savedInstanceState.getBoolean("mRecreating");
            }
            created = true;

            CommonUtils.forEach(lifecycleCallbacks, qr -> qr.onActivityCreated(this, savedInstanceState));
            CommonUtils.forEach(lifecycleListeners, qr -> qr.onCreate(this, savedInstanceState));

            // LauncherHandler gets a copy, so changes it makes to the intent do not touch
            // getIntent().
            final Intent intentCopy = new Intent(getIntent());

            CommonUtils.runSafely(() -> {
                if (isMainLauncherIntent())
                    LauncherHandler.handleLauncherIntent(this, intentCopy);

                // Fresh launcher start: prepare the launch flow.
                if (savedInstanceState == null && isLauncherLaunch()) {
                    LaunchFlow.prepareFirstLaunch();
                    com.syvano.analytics.Analytics.event(this, "app_launch").param("screen", getScreenName()).send();
                    SessionTracker.getInstance().startSession();

                    // When shouldRequestPermissions returns false, only startFlow is skipped; the
                    // first-launch preparation, the app_launch event and the session still begin.
                    if (shouldRequestPermissions()) {
                        LaunchFlow.startFlow(this, 125, this);
                    }
                }
            });
        });
    }

    @Override
    public void onDestroy() {
        // State is torn down synchronously, before the listener dispatch is scheduled, so both
        // runnable queues and every handler callback are dropped at once.
        destroyed = true;
        created = false;
        startingActivity = false;
        visibleKeys.clear();
        insetViewKeys.clear();
        windowFocusListeners.clear();
        pausedQueue.clear();
        readyQueue.clear();
        cancelAllMainThreadCallbacks(null);

        getBgnApplication().schedule(() -> {
            CommonUtils.forEach(lifecycleCallbacks, qr -> qr.onActivityDestroyed(this));
            CommonUtils.forEach(lifecycleListeners, qr -> qr.onDestroy(this));

            // Runs after the onDestroy dispatch, so listeners are still registered when it
            // happens.
            clearLifecycleState();
        });

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntentReceived = true;
    }

    /**
     * Handles the back arrow on the menu.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        resumed = false;
        // Counts every pause, including the one before finishing.
        pauseCount++;

        getBgnApplication().schedule(() -> {
            CommonUtils.forEach(lifecycleCallbacks, qr -> qr.onActivityPaused(this));
            CommonUtils.forEach(lifecycleListeners, qr -> qr.onPause(this));
        });

        // When the platform reports finishing, listeners are notified here as well. If a finish
        // override already did so, the flag in notifyFinishing skips the repeat, but handler
        // callbacks are cancelled again.
        if (isFinishing()) notifyFinishing();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantedPermissions) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedPermissions);
        // Forwarded at once, not scheduled, whatever the request code.
        CommonUtils.forEachSafe(lifecycleListeners, qr ->
                qr.onRequestPermissionsResult(this, requestCode, permissions, grantedPermissions));
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        getBgnApplication().schedule(() -> CommonUtils.forEach(lifecycleListeners, qr ->
                qr.onRestoreInstanceState(this, savedInstanceState)));
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // On the first resume, startingActivity keeps any value set during creation; every later
        // resume resets it.
        if (!firstLaunch) startingActivity = false;
        firstLaunch = false;
        newIntentReceived = false;
        leavingApp = false;

        getBgnApplication().schedule(() -> {
            schedulePausedQueueFlush();

            // Call resume listeners if we're not recreating.
            if (!recreating) {
                CommonUtils.forEach(lifecycleCallbacks, qr -> qr.onActivityResumed(this));
                CommonUtils.forEach(lifecycleListeners, qr -> qr.onResume(this));
            }
            // Cleared after the first resume of a recreated instance, so start and resume
            // listeners are notified again from then on. For example, recreate() sets the flag, it
            // is saved and read back in onCreate, onStart and this onResume skip their dispatch,
            // and this line clears it.
            recreating = false;
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        getBgnApplication().schedule(() -> {
            CommonUtils.forEach(lifecycleCallbacks, qr -> qr.onActivitySaveInstanceState(this, outState));
            CommonUtils.forEach(lifecycleListeners, qr -> qr.onSaveInstanceState(this, outState));
        });

        // Written before super so the flag is in the bundle the next instance receives in
        // onCreate.
        outState.putBoolean("mRecreating", recreating);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;

        getBgnApplication().schedule(() -> {
            // Skipped for a recreated instance, to match the skipped resume dispatch.
            if (!recreating) {
                CommonUtils.forEach(lifecycleCallbacks, qr -> qr.onActivityStarted(this));
                CommonUtils.forEach(lifecycleListeners, qr -> qr.onStart(this));
            }
        });
    }

    @Override
    public void onStop() {
        started = false;
        stopCount++;
        getBgnApplication().schedule(() -> {
            CommonUtils.forEach(lifecycleCallbacks, qr -> qr.onActivityStopped(this));
            CommonUtils.forEach(lifecycleListeners, qr -> qr.onStop(this));
        });

        if (isFinishing()) notifyFinishing();
        super.onStop();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // A leave hint that follows a start call from this activity, with no resume in between,
        // does not count as leaving the app.
        leavingApp = !startingActivity;
    }

    @Override
    public void startActivity(Intent intent) {
        if (shouldInterceptIntent(intent)) return;
        // Set before super, so any onUserLeaveHint that follows sees it; the same order holds in
        // every start method below.
        startingActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        if (shouldInterceptIntent(intent)) return;
        startingActivity = true;
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (shouldInterceptIntentForResult(intent, requestCode)) return;
        startingActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (shouldInterceptIntentForResult(intent, requestCode)) return;
        startingActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode) {
        // An intercepted intent reports false, the same as when no start happened.
        if (shouldInterceptIntentForResult(intent, requestCode)) return false;
        startingActivity = true;
        return super.startActivityIfNeeded(intent, requestCode);
    }


    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        if (shouldInterceptIntentForResult(intent, requestCode)) return false;
        startingActivity = true;
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(@NonNull Activity child, Intent intent, int requestCode) {
        if (shouldInterceptIntentForResult(intent, requestCode)) return;
        startingActivity = true;
        super.startActivityFromChild(child, intent, requestCode);
    }

    @Override
    public void startActivityFromChild(@NonNull Activity child, Intent intent, int requestCode, @Nullable Bundle options) {
        if (shouldInterceptIntentForResult(intent, requestCode)) return;
        startingActivity = true;
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(@NonNull Fragment fragment, Intent intent, int requestCode) {
        if (shouldInterceptIntentForResult(intent, requestCode)) return;
        startingActivity = true;
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(@NonNull Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        if (shouldInterceptIntentForResult(intent, requestCode)) return;
        startingActivity = true;
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public void recreate() {
        // Set before super so that onSaveInstanceState stores it for the new instance.
        recreating = true;
        super.recreate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        getBgnApplication().schedule(() -> {
            CommonUtils.forEach(windowFocusListeners, f -> f.onWindowFocusChanged(hasFocus));
            CommonUtils.forEach(lifecycleListeners, qr -> qr.onWindowFocusChanged(this, hasFocus));
            // Fragments get focus changes only when this debug flag is set; the focus listeners
            // and lifecycle listeners above are notified either way.
            if (DebugFlags.fragmentFocusEnabled) {
                FragmentManager fm = BGNBaseActivity.this.getSupportFragmentManager();
                CommonUtils.forEachOfType(fm.getFragments(), BackHandlingFragment.class,
                        f -> f.onWindowFocusChanged(hasFocus));
            }
        });
    }

    /**
     * Dispatches onFinishing and the listeners at most once per instance, because finishing is
     * never reset. The handler cancel runs on every call.
     */
    public final void notifyFinishing() {
        if (!finishing) {
            finishing = true;
            getBgnApplication().schedule(() -> {
                onFinishing();
                CommonUtils.forEach(lifecycleListeners, qr -> qr.onFinishing(this));
            });
        }
        cancelAllMainThreadCallbacks(null);
    }

    public final void flushPausedRunnables() {
        getBgnApplication().schedule(() -> CommonUtils.drainQueue(pausedQueue, Runnable::run));
    }

    public final void flushReadyQueue() {
        getBgnApplication().schedule(() -> CommonUtils.drainQueue(readyQueue, Runnable::run));
    }

    /**
     * Runs the runnable now if resumed; otherwise it keeps one copy at the tail of the queue until
     * the next resume drains it. For example, with the queue [a, b], deferring a removes it and
     * appends it, giving [b, a]. Removal uses equals, so two separate lambda instances are both
     * kept.
     */
    public final void runOrDeferUntilResumed(final Runnable runnable) {
        if (resumed) {
            runnable.run();
        } else {
            synchronized (pausedQueue) {
                while (pausedQueue.remove(runnable)) ;
                pausedQueue.offer(runnable);
            }
        }
    }

    /**
     * Each interceptor is passed to the application's cancel before the list is emptied.
     */
    public final void clearLifecycleState() {
        lifecycleCallbacks.clear();
        lifecycleListeners.clear();
        CommonUtils.forEach(intentInterceptors, hf -> getBgnApplication().cancel(hf));
        intentInterceptors.clear();
    }

    /**
     * Called from the runnable built in schedulePausedQueueFlush.
     */
    public static void flushPausedRunnablesOf(BGNBaseActivity activity)
    {
        activity.flushPausedRunnables();
    }

    /**
     * Replaces pendingRunnable without running it and returns the value stored. The destroy
     * listener from setPendingRunnableUntilDestroy passes null.
     */
    public static Runnable setPendingRunnable(BGNBaseActivity activity, Runnable runnable)
    {
        activity.pendingRunnable = runnable;
        return runnable;
    }

    /**
     * Returns the live set, not a copy, so the insets listeners can mark views as already padded.
     */
    public static Set getInsetViewKeys(BGNBaseActivity  activity)
    {
        return activity.insetViewKeys;
    }

    /**
     * Each insets listener calls this after its first dispatch; it drains readyQueue through a
     * scheduled block.
     */
    public static void onInsetsApplied(BGNBaseActivity  activity)
    {
        activity.flushReadyQueue();
    }

    /**
     * Returns the value just written.
     */
    public static int setStatusBarInset(BGNBaseActivity activity, int value)
    {
        activity.statusBarInset = value;
        return value;
    }

    public static int readStatusBarInset(BGNBaseActivity activity)
    {
        return activity.statusBarInset;
    }

    /**
     * Stored in windowFocusListeners, notified from onWindowFocusChanged, and dropped in
     * onDestroy.
     */
    public interface WindowFocusListener {
        void onWindowFocusChanged(boolean hasFocus);
    }

    /**
     * Whether work handed to this screen waits for the screen's whole life (until onDestroy)
     * instead of for its next resume. Screens that stay open under their own popups return true.
     */
    public boolean shouldIgnoreDestroy() {
        return false;
    }

    /** Whether the activity is between onResume and onPause. */
    public final boolean isActivityResumed() {
        return resumed;
    }

    /** The debug panel's state (extra info, switch listeners) of this process. */
    @NonNull
    public DebugPanelState getDebugPanelState() {
        return DebugPanelState.getInstance();
    }
}
