/*
 * Shows a screen after a locked app is closed or let through, with a blurred copy of the target
 * app's icon behind an ad-bearing fragment, and can start the target app. startAfterLock either
 * starts this activity or, when an instance is already active, sends the same intent as a
 * synchronous local broadcast, so each request ends in handleIntent. handleIntent records the
 * target package, resolves its launch intent on a background thread and starts blurring the icon.
 * Fragments wait in runWhenBackgroundReady until the blurred drawable exists. Lifecycle callbacks
 * and the saved-state bundle set a group of boolean flags that decide which fragment is shown and
 * when the activity finishes.
 */
package com.eldedex.applock.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.bumptech.glide.Glide;
import com.syvano.analytics.Analytics;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.engine.lock.engine3.LockService;

import java.io.File;

import unnamed.DebugFlags;
import unnamed.CommandBus;
import unnamed.AdUnitIds;
import com.eldedex.applock.fragments.AfterLockFragment;
import unnamed.AdManager;
import unnamed.DimensionUtils;
import unnamed.ImageFileLoader;
import unnamed.DeviceUtils;
import unnamed.AdSize;
import com.eldedex.applock.fragments.TaskResultFragment;
import unnamed.AppSettings;
import unnamed.PremiumState;
import unnamed.ThemeColors;
import unnamed.CommonUtils;

public abstract class BaseAfterLockActivity extends AppLockerBaseActivity {
    /**
     * Built in onCreate and unregistered in releaseResources; routes "COMMAND_HOME_DETECTED" to
     * finish and "COMMAND_START_TARGET" to launchTargetApp.
     */
    public CommandBus commandBus;
    public boolean isReceiverRegistered = false;
    public boolean isRestarted = false;
    public boolean isVisible = false;
    public boolean isReadyToShow = true;
    /**
     * Set once the header fragment is requested. While set, handleIntent ignores new requests
     * unless state came from a saved bundle, and onPause/onStop no longer finish on a
     * configuration change.
     */
    public boolean isInFinishedState = false;
    public boolean isCleanedUp = false;
    /**
     * Starts true, so back presses are swallowed until disableBackPressAndCancel clears it.
     */
    public boolean isBackPressBlocked = true;
    public boolean isTargetStarted = false;
    public boolean isTargetLaunchRequested = false;
    public boolean hasLaunched = false;
    public boolean hasSavedState = false;
    public boolean isLayoutInflated = false;
    public boolean wasPaused = false;
    public boolean noAnimation = false;
    /**
     * Filled on a background thread by handleIntent; launchTargetApp does nothing while it is
     * still null.
     */
    public Intent launchIntent;
    public String targetPackage;
    public Drawable blurredBackground;
    /**
     * A single slot: a second runWhenBackgroundReady call before the background is ready replaces
     * the first action.
     */
    public Runnable pendingAction;

    /**
     * Read once when the class loads; when true, both the after-lock intent and the target launch
     * intent get FLAG_ACTIVITY_CLEAR_TASK, and the target intent also gets
     * FLAG_ACTIVITY_NO_ANIMATION.
     */
    public static final boolean useSpecialFlags = DeviceUtils.shouldClearTask();

    /**
     * Static, so it spans instances: true from the end of onCreate until releaseResources.
     * startAfterLock uses it to choose a broadcast over starting a new activity, and
     * loadBlurredBackground drops results that arrive while it is false.
     */
    public static boolean isActive = false;

    /**
     * Receives the broadcasts that startAfterLock sends to an already active instance and handles
     * them like a new intent.
     */
    public final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    /**
     * Android 8.0 (API 26) gets its own activity class; every other version uses
     * AfterLockActivity.
     */
    public static Class<? extends Activity> getAfterLockActivityClass() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return AfterLockActivityV26.class;
        } else {
            return AfterLockActivity.class;
        }
    }

    /**
     * Reads extra "a" as the package, "d" as the request to launch the target, "e" as no-animation
     * and "c" as the action. A null intent, or action 101, finishes the activity; 101 is also the
     * default when "c" is missing.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        final String packageName = intent.getStringExtra("a");
        isTargetLaunchRequested = intent.getBooleanExtra("d", false);
        noAnimation = intent.getBooleanExtra("e", false);

        // 100: starting, 101: invalid, 103: target already started
        final int action = intent.getIntExtra("c", 101);

        if (action == 101) {
            finish();
            return;
        }

        // Action 102 changes nothing here. Any other action is ignored once the finished state is
        // reached, unless that state was restored from a saved bundle.
        if (action != 102 && (!isInFinishedState || hasSavedState)) {
            // With 103 the target is marked as started, so no launch intent is resolved and the
            // screen acts as if restarted.
            if (action == 103) {
                isTargetStarted = true;
                isRestarted = true;
                isReadyToShow = true;
            } else {
                isReadyToShow = false;
            }

            // The icon file is blurred asynchronously; fragments shown later wait for the result
            // through runWhenBackgroundReady.
            ImageFileLoader.loadAppIcon(this, packageName, new ImageFileLoader.Callback() {
                @Override
                public void onLoaded(File file) {
                    loadBlurredBackground(file);
                }
            });

            targetPackage = packageName;

            if (!isTargetStarted) {
                CommonUtils.runInBackground(() -> {
                    Intent launchIntent = null;

                    try {
                        // If the package has no launcher entry, getLaunchIntentForPackage returns
                        // null, getComponent throws, and the catch finishes the activity on the
                        // main thread.
                        launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                        // A fresh launcher intent keeps only the component from the package
                        // manager's intent, so that intent's own flags and extras are not carried
                        // over.
                        this.launchIntent = new Intent(Intent.ACTION_MAIN)
                                .addCategory(Intent.CATEGORY_LAUNCHER)
                                .setComponent(launchIntent.getComponent())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (noAnimation) {
                            this.launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }

                        if (useSpecialFlags) {
                            // addFlags changes and returns the same object, so the reassignment
                            // keeps that instance.
                            Intent targetIntent = this.launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            this.launchIntent = targetIntent;
                        }

                        isTargetStarted = true;

                        // Launches right away only if the caller asked for it and the activity is
                        // in front. Otherwise onResume or the "COMMAND_START_TARGET" command
                        // triggers the launch later.
                        if (isTargetLaunchRequested && isInForeground()) {
                            postToMainThread(this::launchTargetApp);
                        }
                    } catch (Exception ignored) {
                        postToMainThread(this::finish);
                    }
                });
            }
        }
    }

    /**
     * Returns without effect when the feature is disabled, the package is empty, or it matches
     * either of LockService's settings packages.
     */
    public static void startAfterLock(Context context, String packageName, String activityName,
                                      boolean launchTarget, boolean noAnimation) {
        if (DeviceUtils.isAfterLockDisabled(context) || TextUtils.isEmpty(packageName) || CommonUtils.matches(packageName, LockService.overlaySettingsPackage) ||
                CommonUtils.matches(packageName, LockService.settingsPackage))
            return;

        // Action 100 marks a starting request. FLAG_ACTIVITY_NEW_TASK is added only for
        // non-Activity contexts, because Android requires it when starting an activity from
        // outside an activity.
        Intent intent = new Intent(context, getAfterLockActivityClass())
                .putExtra("a", packageName)
                .putExtra("b", activityName)
                .putExtra("c", 100)
                .putExtra("d", launchTarget)
                .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK);

        if (noAnimation) {
            intent.putExtra("e", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        if (useSpecialFlags) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // With no live instance the activity is started; when the target is not to be launched,
        // the start is delayed by 300 ms.
        if (!isActive) {
            if (!launchTarget) {
                CommonUtils.runDelayed(300L, () -> context.startActivity(intent));
            } else {
                context.startActivity(intent);
            }

            return;
        }

        // A live instance gets the intent through sendBroadcastSync, so its handleIntent runs
        // before this method returns; the intent's activity flags play no part on this path.
        intent.setAction("com.eldedex.applock_after_lock_action");
        LocalBroadcastManager.getInstance(context)
                .sendBroadcastSync(intent);
    }

    @Override
    public boolean skipsContentSetup() {
        return true;
    }

    @Override
    public boolean usesAppTheme() {
        return false;
    }

    @Override
    public boolean allowsTransitionAnimation() {
        return true;
    }

    /**
     * Draws a faint glow around the icon. extractAlpha with a 16-pixel OUTER blur mask gives an
     * alpha-only bitmap grown by the blur, and writes into offsetOut where that bitmap sits
     * relative to the source. The paint's alpha of 0x30 makes the glow faint.
     */
    public final Bitmap blurBitmap(Bitmap sourceBitmap) {
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(16, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();

        shadowPaint.setAntiAlias(true);
        shadowPaint.setAlpha(0x30);
        shadowPaint.setMaskFilter(blurMaskFilter);

        int[] offsetOut = new int[2];
        Bitmap shadow = sourceBitmap.extractAlpha(shadowPaint, offsetOut);

        // The mask is removed so that drawing the extracted alpha does not blur it a second time;
        // the 0x30 alpha still applies.
        shadowPaint.setMaskFilter(null);

        Bitmap shadowImage = Bitmap.createBitmap(shadow.getWidth(), shadow.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(shadowImage);
        shadowCanvas.drawBitmap(shadow, 0, 0, shadowPaint);

        shadow.recycle();

        Bitmap mutableCopy = shadowImage.copy(Bitmap.Config.ARGB_8888, true);
        shadowImage.recycle();

        Canvas canvas = new Canvas(mutableCopy);
        // Drawing at the negated offset puts the source back at its original place inside the
        // larger glow bitmap.
        canvas.drawBitmap(sourceBitmap, -offsetOut[0], -offsetOut[1], null);
        // The input bitmap is recycled here, so callers must not use the bitmap they passed in.
        sourceBitmap.recycle();

        return mutableCopy;
    }

    /**
     * Idempotent, because onFinishing and onDestroy both call it.
     */
    public final void releaseResources() {
        if (isCleanedUp) {
            return;
        }

        // Clears Glide's memory cache for the application, which frees decoded images held for
        // this screen.
        Glide.get(getBgnApplication()).clearMemory();
        isCleanedUp = true;

        unregisterCommandReceiver();
        commandBus.unregister();

        isRestarted = false;
        // Once isActive is cleared, later startAfterLock calls start a new activity instead of
        // broadcasting, and blur results still in flight are dropped.
        isActive = false;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the requested
     * size. For example, a 400x400 file with 96x96 requested: the halves are 200; 200/1≥96 gives
     * 2, 200/2=100≥96 gives 4, and 200/4=50 stops the loop, so the result is 4 and the decode is
     * 100x100.
     */
    public final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Skipped for premium users. It preloads the after-lock unit, then loads either a
     * medium-rectangle banner or a native ad, following the same app setting that
     * showHeaderFragment uses to pick its ad unit.
     */
    public final void loadAds() {
        if (PremiumState.INSTANCE.isPremium())
            return;

        AdManager.preload(this, AdUnitIds.afterLockUnitId());

        if (getApplicationAs(AppClass.class).isBannerAdEnabled()) {
            AdManager.loadBanner(this,
                    AdUnitIds.banner(), AdSize.MEDIUM_RECTANGLE,
                    0, false, null);
        } else {
            AdManager.loadNative(this, AdUnitIds.nativeUnitId(), null);
        }
    }

    public final Bitmap decodeSampledBitmap(File file) {
        // The target edge is 96 dp in pixels; at a density of 3 this is 288 px.
        int dim = DimensionUtils.dpToPx(getApplicationContext(), 96);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight; it returns no bitmap.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = Math.max(1, calculateInSampleSize(options,
                dim, dim));
        options.inJustDecodeBounds = false;

        // Returns null if the file cannot be decoded; loadBlurredBackground then skips the blur.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public final void applyFadeTransition() {
        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out_after_lock);
    }

    /**
     * Reads back the flags written by onSaveInstanceState. Because isRestarted is always saved as
     * true, any restored instance gets the fade transition.
     */
    public final void restoreState(@Nullable Bundle savedInstanceState) {
        boolean isConfigurationChange = false;

        if (savedInstanceState != null) {
            isConfigurationChange = savedInstanceState.getBoolean("isConfigurationChanged", false);
            isInFinishedState = savedInstanceState.getBoolean("isInFinishedState", false);
            isTargetStarted = savedInstanceState.getBoolean("isTargetStarted", false);
            isBackPressBlocked = savedInstanceState.getBoolean("isBackPressBlocked", false);
            isRestarted = savedInstanceState.getBoolean("isRestarted", false);
            isVisible = savedInstanceState.getBoolean("isVisible", false);
            noAnimation = savedInstanceState.getBoolean("isNoAnimation", false);
            targetPackage = savedInstanceState.getString("targetPackageName", null);

            hasSavedState = true;
        }

        if (isRestarted) {
            overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out_after_lock);
        }

        if (isInFinishedState) {
            if (!isLayoutInflated) {
                setContentViewWithInsets(R.layout.activity_after_lock, false);
                isLayoutInflated = true;
            }

            // The flag must be cleared first because showHeaderFragment returns early while it is
            // set; the call then sets it again.
            isInFinishedState = false;
            showHeaderFragment();
        } else if (hasSavedState && isConfigurationChange) {
            showClosedAppFragment();
        }
    }

    /**
     * The guard stops the receiver from being registered twice, for example by repeated
     * onCreate-driven calls.
     */
    public final void registerCommandReceiver() {
        if (isReceiverRegistered) {
            return;
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver,
                new IntentFilter("com.eldedex.applock_after_lock_action"));

        isReceiverRegistered = true;
    }

    /**
     * Releases resources as soon as finishing starts, rather than waiting for onDestroy.
     */
    @Override
    public void onFinishing() {
        super.onFinishing();

        releaseResources();
    }

    /**
     * Runs the action at once if the drawable is ready; otherwise it stores the action for
     * loadBlurredBackground to run.
     */
    public final void runWhenBackgroundReady(Runnable runnable) {
        if (blurredBackground != null) {
            runnable.run();
            return;
        }

        // should be invoked only once on callbacks
        pendingAction = runnable;
    }

    /**
     * Decoding and blurring run off the main thread; the drawable is created and the pending
     * action is run on the main thread. If decoding returns null, nothing is posted and a stored
     * action keeps waiting.
     */
    public final void loadBlurredBackground(File file) {
        CommonUtils.runInBackground(() -> {
            Bitmap bitmap = decodeSampledBitmap(file);

            if (bitmap != null) {
                bitmap = blurBitmap(bitmap);

                final Bitmap finalBitmap = bitmap;
                postToMainThread(() -> {
                    // If the activity was released while the blur ran, the bitmap is not used.
                    if (isActive) {
                        blurredBackground = new BitmapDrawable(getResources(), finalBitmap);

                        if (pendingAction != null) {
                            pendingAction.run();
                            pendingAction = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the target at most once per instance. If startActivity throws, the exception is
     * swallowed and hasLaunched stays false, so a later call can try again.
     */
    public void launchTargetApp() {
        if (launchIntent != null && !hasLaunched) {
            try {
                if (useSpecialFlags) {
                    // addFlags also changes the stored launchIntent itself.
                    startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    // Passing zero for both animations suppresses the window transition.
                    overridePendingTransition(0, 0);
                } else {
                    startActivity(launchIntent);
                    overridePendingTransition(0, 0);
                }

                hasLaunched = true;
            } catch (Exception ignored) { }
        }
    }

    /**
     * Guarded by isInFinishedState, so the header is requested once. The fragment tag check stops
     * a second TaskResultFragment from being added when a restored instance already holds one.
     */
    public void showHeaderFragment() {
        if (isInFinishedState) {
            return;
        }

        isInFinishedState = true;
        isReadyToShow = true;

        runWhenBackgroundReady(() -> {
                if (getSupportFragmentManager().findFragmentByTag(TaskResultFragment.class.getName()) != null) {
                    return;
                }

                String packageName = targetPackage;
                String appName = AppSettings.getAppName(this, packageName);
                boolean useBannerAd = getApplicationAs(AppClass.class).isBannerAdEnabled();
                String adUnit = useBannerAd ? AdUnitIds.banner() : AdUnitIds.nativeUnitId();

                TaskResultFragment fragment = TaskResultFragment.create(0,
                        getString(R.string.after_lock_header_title, appName),
                        getString(R.string.after_lock_header_desc, appName), adUnit);

                getSupportFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.fragment_container, fragment, TaskResultFragment.class.getName())
                        .commit();
        });
    }

    /**
     * Guarded by isVisible. It logs a "locked_app_close" event, inflates the layout if needed,
     * then waits for the blurred background before adding the fragment.
     */
    public final void showClosedAppFragment() {
        if (isVisible) {
            return;
        }
        isVisible = true;

        Analytics.event(this, "locked_app_close")
                .send();

        if (!isLayoutInflated) {
            setContentViewWithInsets(R.layout.activity_after_lock, false);
            isLayoutInflated = true;
        }

        runWhenBackgroundReady(() -> {
            if (blurredBackground != null) {
                // The window theme is applied before the fragment that shows the blurred drawable
                // is added.
                ThemeColors.applyWindowTheme(this);

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(0, 0, 0, 0)
                        .replace(R.id.fragment_container, new AfterLockFragment().setImage(blurredBackground), AfterLockFragment.class.getName())
                        .commit();
            } else {
                finish();
            }
        });
    }

    /**
     * Clearing isBackPressBlocked lets onBackPressed finish the activity.
     */
    public void disableBackPressAndCancel() {
        isBackPressBlocked = false;
        isReadyToShow = false;
    }

    public final void unregisterCommandReceiver() {
        if (!isReceiverRegistered) {
            return;
        }

        // Failures to unregister are ignored, and the flag is cleared anyway.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        } catch (Exception ignored) {}

        isReceiverRegistered = false;
    }

    @Override
    public void onBackPressed() {
        if (isBackPressBlocked) {
            return;
        }

        finish();
        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }

    /**
     * The order matters: saved state is restored before handleIntent, so isInFinishedState and
     * hasSavedState can gate the intent. isActive is set only afterwards, so broadcasts target
     * this instance from then on.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commandBus = new CommandBus(this)
                .on("COMMAND_HOME_DETECTED", this::finish)
                .on("COMMAND_START_TARGET", this::launchTargetApp);

        commandBus.register();

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        handleIntent(getIntent());

        isActive = true;

        registerCommandReceiver();
        loadAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseResources();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    public boolean shouldLockOnPause() {
        return false;
    }

    /**
     * Before the finished state, a configuration change finishes the activity instead of letting
     * it be recreated, except in debug builds.
     */
    @Override
    public void onPause() {
        super.onPause();

        wasPaused = true;

        if (!isInFinishedState && !DebugFlags.DEBUG) {
            if (isChangingConfigurations()) {
                finish();
            }
        }
    }

    /**
     * The fade transition is applied both before and after super. Marking the activity as
     * restarted makes onStart show the closed-app fragment.
     */
    @Override
    public void onRestart() {
        applyFadeTransition();
        super.onRestart();
        applyFadeTransition();

        isReadyToShow = true;
        isRestarted = true;
    }

    /**
     * Returning from a pause shows the closed-app fragment and skips the launch. The first resume
     * instead starts the target, if a launch was requested and the launch intent has already been
     * resolved.
     */
    @Override
    public void onResume() {
        applyFadeTransition();
        super.onResume();
        applyFadeTransition();

        if (wasPaused) {
            wasPaused = false;
            showClosedAppFragment();
            return;
        }

        wasPaused = false;

        if (isTargetLaunchRequested && launchIntent != null) {
            postToMainThread(this::launchTargetApp);
        }
    }

    /**
     * isRestarted is always saved as true. isVisible is saved as false in debug builds during a
     * configuration change, so the restored instance can show the fragment again.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isInFinishedState", isInFinishedState);
        outState.putBoolean("isTargetStarted", isTargetStarted);
        outState.putBoolean("isBackPressBlocked", isBackPressBlocked);
        outState.putBoolean("isRestarted", true);
        outState.putBoolean("isVisible", isVisible && (!DebugFlags.DEBUG || !isChangingConfigurations()));
        outState.putBoolean("isNoAnimation", noAnimation);
        outState.putBoolean("isConfigurationChanged", isChangingConfigurations());
        outState.putString("targetPackageName", targetPackage);
    }

    /**
     * After onRestart, the closed-app fragment is shown here; the flag is then reset so a later
     * plain start does not show it again.
     */
    @Override
    public void onStart() {
        applyFadeTransition();
        super.onStart();
        applyFadeTransition();

        if (isRestarted) {
            showClosedAppFragment();
        }

        isRestarted = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing wasPaused stops the onResume that follows a restart from taking the paused
        // branch; onStart handles that case instead.
        wasPaused = false;

        if (!isInFinishedState && !DebugFlags.DEBUG) {
            if (isChangingConfigurations()) {
                finish();
            }
        }
    }
}
