/*
 * Runs the lock screen that covers a locked app, or this app when it is opened from its launcher,
 * and unlocks it with a PIN, a pattern or a fingerprint. performCreateLock shows a logo, then
 * inflates the PIN or pattern layout asynchronously; InflateCallback binds the views, creates the
 * splash ad controller, starts the license check and ads, and wires the input listeners over the
 * following frames. Work that needs the ad controller waits in pendingTasks until InflateCallback
 * creates it. A valid credential runs handleAuthSuccess, unlockScreen and handleEnd, which opens
 * the next screen and finishes. Public static flags expose the lock state, and cleanupDone and
 * receiversUnregistered make each teardown step run once.
 */
package com.eldedex.applock.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvano.analytics.Analytics;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.engine.lock.engine3.CommunicationActivity;
import com.eldedex.applock.engine.lock.engine3.DelayedRunner;
import com.eldedex.applock.engine.lock.engine3.ForegroundPackageHelper;
import com.eldedex.applock.engine.lock.engine3.LockEngine;
import com.eldedex.applock.engine.lock.engine3.LockService;
import com.eldedex.applock.utils.alertdialog.YesNoLayoutView;
import com.eldedex.applock.utils.timechange.TimeChangeWorker;
import com.eldedex.applock.views.LockPatternView;
import com.eldedex.applock.views.NewPinView;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchasesError;

import java.io.File;
import java.util.List;
import java.util.Queue;

import unnamed.ActivityScreenAdsCallback;
import unnamed.AdCancelListener;
import unnamed.AdManager;
import unnamed.AdUnitIds;
import unnamed.AfterLockLauncher;
import unnamed.AfterUnlockHelper;
import unnamed.AlertDialogRootManager;
import unnamed.AppLogger;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import unnamed.UnlockMethod;
import unnamed.BannerAdLoader;
import unnamed.CommandBus;
import unnamed.CommonUtils;
import unnamed.ContextRunnable;
import unnamed.CrashLogger;
import unnamed.DailyCheck;
import unnamed.DebugFlags;
import unnamed.DefaultLogoViewProvider;
import unnamed.DestroyTask;
import unnamed.DeviceUtils;
import unnamed.DialogStateListener;
import unnamed.DimensionUtils;
import unnamed.FakeCoverHelper;
import unnamed.FeatureFlags;
import unnamed.FingerprintAuth;
import unnamed.FingerprintCallback;
import unnamed.FingerprintErrorCode;
import unnamed.FingerprintState;
import unnamed.ForgotPasswordViews;
import unnamed.ImageFileLoader;
import unnamed.IntruderCamera;
import unnamed.IntruderCameraFactory;
import unnamed.IntruderPictureListener;
import cf.LicenseChecker;
import cf.LicenseConfig;
import unnamed.BoundedQueue;
import unnamed.LoadingState;
import unnamed.LockContainerView;
import unnamed.LockEvents;
import unnamed.LockMode;
import unnamed.LockScreenHelper;
import unnamed.LockScreenWatcher;
import unnamed.LogoViewProvider;
import unnamed.OnPinEnteredListener;
import unnamed.OnTouchTrackerListener;
import unnamed.PatternUtils;
import unnamed.PermissionFlow;
import unnamed.PermissionFlowActions;
import unnamed.PermissionResultHandler;
import unnamed.PermissionlessScheduler;
import unnamed.PrefKeys;
import unnamed.PremiumState;
import unnamed.PurchaseListener;
import unnamed.MailSender;
import unnamed.RecoverySetup;
import unnamed.RelockManager;
import unnamed.ScreenAdsCallback;
import unnamed.SplashAdController;
import unnamed.SuggestionsCounter;
import unnamed.ThemeColors;
import unnamed.UnlockAnimations;
import unnamed.UnlockState;
import unnamed.WrongAttemptFeedback;

/**
 * Implements the callbacks of the lock engine, lock events, intruder pictures, dialogs, purchases
 * and the permission flow, so these objects report straight into this activity.
 */
public abstract class BaseLockActivity extends CommunicationActivity implements LockEngine.LockEngineListener,
        LockEvents.Listener, IntruderPictureListener, DialogStateListener, PurchaseListener,
        PermissionFlow.OnRequestListener, PermissionFlow.OnResultListener {
    // Set when the user unlocked the lock screen with a valid credential
    public static volatile boolean unlockedByUser;
    /**
     * Set true by performCreateLock and onNewIntent. Cleared by unregisterReceivers and
     * cleanupLockScreen. isLockActive reports it together with lockScreenResumed.
     */
    public static volatile boolean lockActive;
    /**
     * True from onResume until onPause. performCreateLock and onNewIntent also set it, and
     * unregisterReceivers clears it.
     */
    public static volatile boolean lockScreenResumed;
    // Set when the passcode screen is about to be shown
    public static volatile boolean passcodeScreenRequested;
    /**
     * Every finish() recomputes this as launchedFromLauncherFlag AND resetPatternRequested;
     * nothing in this class reads it.
     */
    public static boolean pinResetFromLauncher;
    // True until the lock screen is unlocked for the first time
    public static boolean firstLaunchLockPending = true;
    /**
     * onCreate only ever ANDs this with firstLaunchLockPending, so within this class it can drop to false
     * but never return to true.
     */
    public static boolean launchedFromLauncherFlag = true;
    /**
     * onPause sets this when the screen was off. consumeScreenOffPending reads it and clears it.
     */
    public static boolean screenOffPending;
    // The duration of the unlock animation
    public long animationDuration;
    /**
     * Null until InflateCallback creates it after the layout is inflated. runWhenInitialized
     * queues work until then, and this class never sets it back to null.
     */
    @Nullable
    public SplashAdController screenAds;
    /**
     * onIntruderCaptureRequested builds the camera on a background thread and installs it on the
     * main thread. cleanupLockScreen destroys it, or two seconds later if a capture is still
     * running, and onPictureTaken destroys it after a picture.
     */
    public IntruderCamera intruderCamera;
    // The launch intent of the locked app
    public Intent lockedAppLaunchIntent;
    // The main lock container view
    public LockContainerView lockContainer;
    /**
     * The last deferred frame of InflateCallback sets either pinView or patternView from lockType
     * and nulls the other one.
     */
    public NewPinView pinView;
    public LockPatternView patternView;
    // The forgot password layout
    public YesNoLayoutView forgotPasswordView;
    public TextView fingerprintText;
    public TextView appNameText;
    public ImageView appIconView;
    public ImageView fingerprintIcon;
    public ViewGroup fingerprintLayout;
    public ViewGroup appInfoLayout;
    public ViewGroup appInfoContainer;
    public FrameLayout adContainer;
    /**
     * performCreateLock builds a new engine on every call, and InflateCallback attaches it to the
     * inflated content view.
     */
    public LockEngine lockEngine;
    public LockScreenWatcher lockScreenWatcher;
    public ViewGroup suggestionsButton;
    public TextView suggestionsCountText;
    public FrameLayout fragmentContainer;
    // The lock monitor for synchronized block
    public final Object lockMonitor = new Object();
    /**
     * ScreenStateReceiver posts its work at the front of this main-thread queue.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The pending tasks to be executed when the screen ads are initialized
    public final Queue<Runnable> pendingTasks = new BoundedQueue<>(15);
    /**
     * cleanupLockScreen sets the capturing camera as the target and runs this task after two
     * seconds. unlockScreen removes the callback and clears the target once that capture
     * completes.
     */
    public final DestroyTask delayedDestroyTask = new DestroyTask();
    /**
     * Read once when the activity is built. performCreateLock switches "pin_lock" to
     * "pattern_lock" when no PIN is set, and handlePinSwitch changes it for a moment around a
     * rebuild.
     */
    public String lockType = AppSettings.getLockType();
    // The package name of the locked app
    public String lockedPackageName = "none";
    /**
     * Stays "none" in this class; handleEnd passes it to the after-lock checks.
     */
    public String targetClassName = "none";
    // Keeps track of who invoked the unlock process
    public UnlockMethod authMethod = UnlockMethod.NOT_INITIALIZED;
    // Runs once the window gains focus
    public Runnable pendingWindowFocusAction = null;
    /**
     * A background task in performCreateLock writes this under lockMonitor and then notifies.
     * updateFingerprintStatus waits on the monitor while the value is still null.
     */
    public FingerprintState fingerprintStatus = null;
    /**
     * Set when the forgot text is tapped in pattern mode. While it is set, a correct PIN opens
     * ResetPatternActivity and the PIN is not recorded as the unlock method.
     */
    public boolean resetPatternRequested = false;
    /**
     * handleAuthSuccess sets this once and nothing in this class clears it. After the first valid
     * credential, later PIN, pattern and fingerprint results are ignored.
     */
    public boolean unlockInProgress = false;
    /**
     * performCreateLock reads this from the OpenedFromLauncher extra. It decides whether handleEnd
     * opens this app's own screens or returns to the locked app.
     */
    public boolean openedFromLauncher = false;
    /**
     * When true, the next startFingerprintInit only clears it and returns. onCreate resets it to
     * false.
     */
    public boolean skipFingerprintInit = false;
    // True if the cleanup method already finished
    public boolean cleanupDone = false;
    /**
     * Saved in onSaveInstanceState and restored in onCreate. It is set when the splash ad is
     * cancelled without a redirect, and then InflateCallback dismisses the splash ad instead of
     * waiting for it.
     */
    public boolean splashAdShown = false;
    /**
     * handleIntentAction sets this flag and openedFromDailyReport from the intent action.
     * handleEnd checks manage space first, then intruder selfie, then daily report.
     */
    public boolean openedFromIntruderSelfie = false;
    public boolean openedFromDailyReport = false;
    public boolean openedFromManageSpace = false;
    // Flag indicating if receivers were already unregistered
    public boolean receiversUnregistered = false;
    /**
     * Set on each valid credential. unlockScreen sends the unlock command instead of the reset
     * command when it is set, and onFinishing skips stopping the fingerprint and clearing the
     * locked-screen info.
     */
    public boolean systemLockUnlock = false;
    /**
     * Set when the user leaves with home, or when the activity finishes while the app is still
     * locked. When it is set, onFinishing does not send COMMAND_CLEAR_LOCKED_SCREEN_INFO.
     */
    public boolean leftByHome = false;
    /**
     * loadAds sets this on its background thread, so its body runs at most once per activity
     * instance.
     */
    public boolean adsLoaded = false;
    // Prevents the license check listener from being added multiple times
    public boolean licenseListenerAdded = false;
    /**
     * True from handleAuthSuccess until unlockScreen. TouchTrackerListener treats touches that
     * come after unlockedByUser while this is false as a stray window and finishes.
     */
    public boolean unlockRequested = false;
    // Flag indicating that permissionless mode should be activated
    public boolean activatePermissionless = false;
    // Fingerprint init waiting for the device to be unlocked
    public Runnable pendingFingerprintAction = null;

    /**
     * Starts the fingerprint only when the setting is on, the hardware is supported and
     * fingerprints are enrolled. While the keyguard is locked it stores the start in
     * pendingFingerprintAction instead. ScreenStateReceiver runs that stored start on
     * ACTION_USER_PRESENT, or adsCallback runs it when the ads finish.
     */
    public final Runnable fingerprintInitTask = new ContextRunnable(this) {
        @Override
        public void run() {
            logLockEvent("FingerprintInitRunnable called.");
            if (isFingerprintEnabled()) {
                logLockEvent("Fingerprint is active. Starting init process.");
                if (LockService.isKeyguardLocked(this)) {
                    AppLogger.info("AL-LockActivity", "Device is locked, waiting for device unlock to init fingerprint.");
                    pendingFingerprintAction = () -> startFingerprintInit();
                    return;
                }
                startFingerprintInit();
            }
        }
    };

    /**
     * onCreate registers this only when DebugFlags.marshmallowFingerprint is set. It reruns the
     * fingerprint init when the matching local action arrives.
     */
    public final BroadcastReceiver localFingerprintReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.eldedex.applock.MARSHMALLOW_FINGERPRINT".equals(CommonUtils.getAction(intent))) {
                fingerprintInitTask.run();
            }
        }
    };

    /**
     * onCreate registers this for screen-off and user-present. unregisterReceivers and
     * cleanupLockScreen both unregister it inside try/catch, because whichever runs second would
     * throw on a receiver that is already gone.
     */
    public final BroadcastReceiver screenStateReceiver = new ScreenStateReceiver(this);

    @SuppressLint("NewApi")
    public final ScreenAdsCallback adsCallback;
    public final AdCancelListener adsPageListener;
    public boolean finishHandled;
    // Set when the lock finishes because the suggestions button was clicked
    public boolean suggestionsOpened;

    /**
     * The ad-finished callback runs the stored fingerprint start if there is one, and clears it;
     * otherwise it runs fingerprintInitTask. So a start saved while the device was locked takes
     * the place of the normal init rather than running next to it.
     */
    public BaseLockActivity() {
        adsCallback = new ActivityScreenAdsCallback(this, canRequestAttentionFromUser -> {
            Runnable runnable = pendingFingerprintAction;
            if (runnable != null) {
                runnable.run();
                pendingFingerprintAction = null;
            } else {
                fingerprintInitTask.run();
            }
            // If the ad is still showing when the callback fires, the fake cover is prepared for
            // the locked package and the container is marked ready once the cover is in place.
            SplashAdController controller = screenAds;
            if (controller != null && controller.isShowingAd() && lockContainer != null) {
                FakeCoverHelper.prepare(CommonUtils.getStringExtra(getIntent(),
                        "com.eldedex.applock.LockActivityPackageName"));
                FakeCoverHelper.runAfterCover(() -> lockContainer.onReady());
            }
            SplashAdController.notifyShown(this);

            // Runs on a background thread. Only the first app task returned is excluded from
            // recents, and the suggestions ad is preloaded for users who are not premium.
            if (DebugFlags.excludeFromRecents) {
                // Try hiding from recents
                CommonUtils.runInBackground(() -> {
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
                        if (appTasks != null && appTasks.size() > 0) {
                            appTasks.get(0).setExcludeFromRecents(true);
                        }
                    }
                    if (!PremiumState.INSTANCE.isPremium()) {
                        AdManager.preload(this, LockMode.SUGGESTIONS.getKey());
                    }
                });
            }
        });
        adsPageListener = new FingerprintCancelListener(this);
        finishHandled = false;
        suggestionsOpened = false;
    }

    /**
     * Returns the flag and clears it, so only the first caller after the flag is set sees true.
     */
    public static boolean consumeFirstLaunch() {
        boolean result = firstLaunchLockPending;
        firstLaunchLockPending = false;
        return result;
    }

    /**
     * MailSendCallback uses this to skip its redirect once the lock screen is gone. Either flag
     * alone makes it true.
     */
    public static boolean isLockActive() {
        return lockActive || lockScreenResumed;
    }

    /**
     * Returns whether the last onPause happened with the screen off, and clears the flag so each
     * pause is reported once.
     */
    public static boolean consumeScreenOffPending() {
        boolean screenOffPendingOld = screenOffPending;
        screenOffPending = false;
        return screenOffPendingOld;
    }

    /**
     * Runs once per instance because of receiversUnregistered. finish, finishAndRemoveTask and
     * unlockScreen all call it. It clears the static lockActive and lockScreenResumed here, so
     * isLockActive turns false as soon as closing starts, before onPause or onDestroy.
     */
    private void unregisterReceivers() {
        if (!receiversUnregistered) {
            receiversUnregistered = true;
            FingerprintAuth.stop(this, getActivityClass(), null);

            LockScreenWatcher helper = this.lockScreenWatcher;
            if (helper != null)
                helper.release();
            lockScreenResumed = false;
            lockActive = false;
            try {
                unregisterReceiver(screenStateReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns false when PowerManager is missing or throws, so callers treat that case as screen
     * off; onPause then finishes the activity.
     */
    public final boolean isScreenInteractive() {
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) return pm.isInteractive();
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public String getScreenName() {
        return "lock_screen";
    }

    public final Class<?> getActivityClass() {
        return this.getClass();
    }

    @Override
    public void onCaptureFailed() {

    }

    /**
     * Gives one of three results. Example: setting on, hardware supported, no fingerprint enrolled
     * gives HAS_NO_FINGERPRINTS; setting off gives NOT_INITIALIZED whatever the hardware.
     * FingerprintAuth.init runs first on every call.
     */
    public final FingerprintState computeFingerprintStatus() {
        FingerprintAuth.init(getApplicationContext());
        if (FingerprintAuth.isSupported() && AppSettings.isFingerprintEnabled(getBgnApplication())) {
            if (!FingerprintAuth.hasFingerprints()) {
                return FingerprintState.HAS_NO_FINGERPRINTS;
            }
            return FingerprintState.INITIALIZED;
        }
        return FingerprintState.NOT_INITIALIZED;
    }

    /**
     * The 300 ms check runs after the pause has settled. It uses passcodeScreenRequested as read
     * now, because the end of this method clears the static.
     */
    @Override
    public void onPause() {
        AlertDialogRootManager.onPause(findViewById(R.id.alertDialogRootView));
        final boolean passcodeRequested = passcodeScreenRequested;
        CommonUtils.runDelayed(300L, () -> {
            if (!isNavigatingInternally()) {
                String packageName = lockedPackageName;
                // The activity is finishing while the app is still locked, and not because of a
                // credential or the passcode screen, so the user left. After another 100 ms,
                // whatever app is in front is locked again if it is a locked app.
                if (isFinishing() && !systemLockUnlock && !passcodeRequested
                        && AppSettings.isLocked(packageName)) {
                    leftByHome = true;
                    CommonUtils.runDelayed(100L, () -> {
                        String foregroundPackage = ForegroundPackageHelper.getForegroundApp(this, false).getPackageName();
                        if (AppSettings.isLocked(foregroundPackage)) {
                            LockService.lockPackage(this, foregroundPackage, true);
                        }
                    });
                    return;
                }
                // Any other finishing pause runs the cleanup here, earlier than onDestroy;
                // cleanupDone keeps it to a single run.
                if (isFinishing()) {
                    cleanupLockScreen();
                }
            }
        });
        super.onPause();
        // If the screen went off during the pause, the activity finishes and records
        // screenOffPending; armFingerprintInit then defers the fingerprint until the user returns.
        boolean interactive = isScreenInteractive();
        screenOffPending = !interactive;
        if (!interactive) {
            finish();
        }
        armFingerprintInit();
        // On a configuration change the splash ad is dismissed. The step is queued when the
        // controller does not exist yet.
        runWhenInitialized(() -> {
            if (isChangingConfigurations()) {
                if (screenAds != null) {
                    screenAds.dismiss();
                }
            }
        });
        if (isFinishing()) {
            pendingTasks.clear();
        }
        lockScreenResumed = false;
        passcodeScreenRequested = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AlertDialogRootManager.onResume(findViewById(R.id.alertDialogRootView));
        // Refreshes premium state when no check was ever stored (-1) or when DailyCheck.isDue(24)
        // holds, then records the check.
        if (AppPrefs.getLong(PrefKeys.LAST_PREMIUM_CHECK, -1L) == -1L || DailyCheck.INSTANCE.isDue(24)) {
            PremiumState.INSTANCE.refresh();
            DailyCheck.INSTANCE.markDone();
        }
        lockScreenResumed = true;
        passcodeScreenRequested = false;
        // When LockEngine's delayed-resume flag is set, the engine is told one second later and
        // the flag is cleared, so only one resume is delayed.
        if (lockEngine != null) {
            if (LockEngine.isDelayedResume()) {
                CommonUtils.runDelayed(1000L, () -> lockEngine.onActivityResumed(this));
                LockEngine.setDelayedResume(false);
            } else {
                lockEngine.onActivityResumed(this);
            }
        }
        // Registers the ad finish and cancel listeners once screenAds exists, or queues the step
        // when the layout is not inflated yet.
        runWhenInitialized(() -> {
            SplashAdController controller = screenAds;
            if (controller != null) {
                controller.addOnFinishedCallback(adsCallback);
                screenAds.addOnCancelListener(adsPageListener);
            }
        });
        // While another app is locked (including the initial "none"), its package goes out with
        // COMMAND_LOCK_FROM_ACTIVITY. When the locked package is this app, the stored
        // locked-screen info is cleared instead.
        if (!getPackageName().equals(lockedPackageName)) {
            CommandBus.sendWithValue(this, "COMMAND_LOCK_FROM_ACTIVITY", lockedPackageName);
        } else {
            CommandBus.sendDirect(this, "COMMAND_CLEAR_LOCKED_SCREEN_INFO");
        }
        LockScreenWatcher helper = this.lockScreenWatcher;
        if (helper != null) {
            helper.onResume();
        }
        LockScreenHelper.onResumeTask.run();
    }

    @Override
    public void onDestroy() {
        cleanupLockScreen();
        super.onDestroy();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by home while no delayed resume is pending and no activity is being started
        // cancels the fingerprint, marks leftByHome and calls finishAffinity.
        if (!LockEngine.isDelayedResume() && !isStartingActivity()) {
            FingerprintAuth.cancel(this, getActivityClass());
            leftByHome = true;
            finishAffinity();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs the action saved by runWhenWindowReady or WindowFocusCallback once, then drops it.
        if (hasFocus) {
            Runnable runnable = this.pendingWindowFocusAction;
            if (runnable != null) {
                runnable.run();
                this.pendingWindowFocusAction = null;
            }
        }
    }

    /**
     * Checks the setting first and initializes FingerprintAuth only when the setting is on. The
     * result is true only when the setting, hardware support and enrolled fingerprints are all
     * present.
     */
    public final boolean isFingerprintEnabled() {
        if (AppSettings.isFingerprintEnabled(getBgnApplication())) {
            FingerprintAuth.init(getApplicationContext());
            if (FingerprintAuth.isSupported() && FingerprintAuth.hasFingerprints()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blocks the calling thread until the background task in performCreateLock stores a status.
     * InflateCallback calls it on the main thread and FingerprintAuthRunnable calls it as well. If
     * an interrupt ends the wait while the value is still null, the UI step computes the status
     * itself.
     */
    public final void updateFingerprintStatus() {
        logLockEvent("setFingerprintStatus called.");
        // Wait for fingerprint status computation
        synchronized (lockMonitor) {
            if (fingerprintStatus == null) {
                try {
                    lockMonitor.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }

        // Update UI
        runOnUiThread(() -> {
            if (fingerprintStatus == null)
                fingerprintStatus = computeFingerprintStatus();
            // INITIALIZED shows the initializing text and swaps to the scan prompt when the
            // container reaches the awaited state. HAS_NO_FINGERPRINTS shows a warning icon and
            // text. NOT_INITIALIZED hides the layout, and any other value leaves it as it is.
            switch (fingerprintStatus) {
                case INITIALIZED:
                    if (fingerprintText != null && lockContainer != null) {
                        fingerprintText.setText(R.string.fingerprint_initializing);
                        lockContainer.awaitState(3, () -> {
                            if (fingerprintText != null)
                                fingerprintText.setText(R.string.scan_your_fingerprint_to_unlock);
                        });
                    }
                    if (fingerprintIcon != null)
                        fingerprintIcon.setImageResource(R.drawable.fingerprint);
                    DimensionUtils.show(fingerprintLayout);
                    break;
                case HAS_NO_FINGERPRINTS:
                    if (fingerprintText != null)
                        fingerprintText.setText(R.string.no_fingerprints_detected);
                    if (fingerprintIcon != null)
                        fingerprintIcon.setImageResource(R.drawable.no_fingerprint_icon);
                    DimensionUtils.show(fingerprintLayout);
                    break;
                case NOT_INITIALIZED:
                    DimensionUtils.hide(fingerprintLayout);
                    break;
                default:
                    break;
            }
        });
        logLockEvent("setFingerprintStatus finished.");
    }

    /**
     * onDestroy and the delayed check in onPause both call this, and cleanupDone limits it to one
     * run. onCreate sets cleanupDone itself when it closes at once, so nothing is torn down that
     * was never set up.
     */
    public final void cleanupLockScreen() {
        if (!cleanupDone) {
            cleanupDone = true;

            AlertDialogRootManager.onDestroy(findViewById(R.id.alertDialogRootView));

            FingerprintAuth.cancel(this, getActivityClass());
            if (AppSettings.shouldShowAds(this)) {
                ((AppClass) getApplication()).destroyBanner(adContainer, true);

                DimensionUtils.show(appIconView);
                DimensionUtils.show(appNameText);
            }

            lockActive = false;

            // A camera still capturing is destroyed two seconds later through delayedDestroyTask,
            // which unlockScreen cancels once the capture completes. The field is cleared now in
            // every case, so a later capture request starts a fresh camera.
            IntruderCamera camera = intruderCamera;
            if (camera != null) {
                if (camera.isCapturing()) {
                    // Destroy it later so the capture can complete
                    delayedDestroyTask.setTarget(intruderCamera);
                    CommonUtils.runDelayed(2000L, delayedDestroyTask);
                } else {
                    intruderCamera.onDestroy();
                }
            }
            intruderCamera = null;
            PremiumState.INSTANCE.removeListener(this);
            try {
                unregisterReceiver(screenStateReceiver);
            } catch (Exception ignored) {
            }
            // The local receiver is registered only under this flag, so it is unregistered only
            // under it too.
            if (DebugFlags.marshmallowFingerprint)
                try {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(localFingerprintReceiver);
                } catch (Exception ignored) {
                }

            // Drops queued ad work so none of it runs against a closed screen.
            pendingTasks.clear();

            LockContainerView container = lockContainer;
            if (container != null)
                container.release();
        }
    }

    @Override
    public void onLockEngineFinish(boolean isPasscodeLock) {
        FingerprintAuth.cancelThen(null);
        SplashAdController controller = screenAds;
        if (controller != null && controller.isShowingAd() && !screenAds.isFinished()) {
            screenAds.dismiss();
        }
        getBgnApplication().finishLockScreens(true, true, false);

        LockScreenWatcher helper = this.lockScreenWatcher;
        if (helper != null)
            helper.release();

        finishAndRemoveTask();
    }

    // Listens to the screen ads being cancelled
    private static class FingerprintCancelListener implements AdCancelListener {
        private final BaseLockActivity baseLockActivity;

        private FingerprintCancelListener(BaseLockActivity baseLockActivity) {
            this.baseLockActivity = baseLockActivity;
        }

        @Override
        public void onCancelled() {
            // A cancel without a redirect marks the splash as shown, so a restored instance
            // dismisses the splash ad instead of waiting on it again.
            baseLockActivity.runWhenInitialized(() -> {
                if (baseLockActivity.screenAds != null && !baseLockActivity.screenAds.hasRedirected()) {
                    baseLockActivity.splashAdShown = true;
                }
            });
        }
    }

    // Starts the fingerprint authentication
    private static class FingerprintAuthRunnable implements Runnable {

        private final BaseLockActivity baseLockActivity;

        private FingerprintAuthRunnable(BaseLockActivity baseLockActivity) {
            this.baseLockActivity = baseLockActivity;
        }

        @Override
        public void run() {
            baseLockActivity.logLockEvent("Fingerprint init called, after cancel auth.");

            baseLockActivity.updateFingerprintStatus();

            FingerprintAuth.start(baseLockActivity, baseLockActivity.getActivityClass(), new FingerprintCallback() {
                @Override
                public void onAuthenticationError(FingerprintErrorCode result, final boolean canRequestAttentionFromUser,
                                   final CharSequence helpMessage, final int helpCode,
                                   final int fingerprintAuthError) {
                    baseLockActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fingerprint is recorded as the method first, so
                            // notifyWrongAttempt credits the failure to it. The help message
                            // replaces the prompt text.
                            baseLockActivity.authMethod = UnlockMethod.FINGERPRINT;
                            if (baseLockActivity.fingerprintText != null) {
                                baseLockActivity.fingerprintText.setText(helpMessage);
                            }

                            LockEvents.notifyWrongAttempt(baseLockActivity, baseLockActivity.authMethod);
                        }
                    });
                }

                @Override
                public void onAuthenticationSucceeded(int attempts) {
                    baseLockActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A fingerprint match that arrives after another credential already
                            // started the unlock is ignored.
                            if (!baseLockActivity.unlockInProgress) {
                                baseLockActivity.authMethod = UnlockMethod.FINGERPRINT;
                                unlockedByUser = true;
                                baseLockActivity.systemLockUnlock = true;
                                baseLockActivity.handleAuthSuccess();
                            }
                        }
                    });
                }
            });
            baseLockActivity.logLockEvent("Fingerprint init called, after cancel auth finished.");
        }
    }

    private static class ScreenStateReceiver extends BroadcastReceiver {
        private final BaseLockActivity baseLockActivity;

        private ScreenStateReceiver(BaseLockActivity baseLockActivity) {
            this.baseLockActivity = baseLockActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = CommonUtils.getAction(intent);

            baseLockActivity.mainHandler.postAtFrontOfQueue(() -> {
                switch (action) {
                    case Intent.ACTION_SCREEN_OFF:
                        // On screen off with fingerprint ready, an ad-finished callback is added
                        // that only stores a deferred start. The start then runs on user present
                        // or when the ads finish.
                        switch (baseLockActivity.computeFingerprintStatus()) {
                            case INITIALIZED:
                            case INITIALIZED_WITH_BIOMETRICS:
                                baseLockActivity.logLockEvent("Screen off broadcast called, fingerprint management enabled.");
                                baseLockActivity.runWhenInitialized(() -> {
                                    if (baseLockActivity.screenAds != null)
                                        baseLockActivity.screenAds.addOnFinishedCallback(canRequestAttentionFromUser -> {
                                            baseLockActivity.pendingFingerprintAction = () -> baseLockActivity.startFingerprintInit();
                                        });
                                });
                                break;
                            default:
                                break;
                        }
                        break;
                    case Intent.ACTION_USER_PRESENT:
                        baseLockActivity.logLockEvent("User present broadcast called, fingerprint management enabled.");
                        // Runs any deferred start once the user unlocks the device, and always
                        // clears it so it cannot run twice.
                        if (baseLockActivity.pendingFingerprintAction != null) {
                            AppLogger.info("AL-LockActivity", "Initializing fingerprint for AppLocker.");
                            baseLockActivity.logLockEvent("Initializing fingerprint after user present action.");
                            baseLockActivity.pendingFingerprintAction.run();
                        }
                        baseLockActivity.pendingFingerprintAction = null;
                        break;
                }
            });
        }
    }

    /**
     * Skips one run when skipFingerprintInit is set and skips runs once finishing. Otherwise it
     * waits for the fake cover and the container state, cancels any current session, and then runs
     * FingerprintAuthRunnable.
     */
    private void startFingerprintInit() {
        if (skipFingerprintInit) {
            skipFingerprintInit = false;
            return;
        }
        // Disable fingerprint init if the activity finished
        if (isFinishing()) return;

        logLockEvent("Fingerprint init called.");
        FakeCoverHelper.prepare(CommonUtils.getStringExtra(getIntent(), "com.eldedex.applock.LockActivityPackageName"));
        FakeCoverHelper.runAfterCover(() -> {
            logLockEvent("Fingerprint init called, after fake cover.");
            LockContainerView container = lockContainer;
            if (container != null) {
                container.awaitState(1, () -> FingerprintAuth.cancelThen(new FingerprintAuthRunnable(this)));
            }
        });
    }

    /**
     * Runs at once after InflateCallback has set screenAds; before that the task is offered to
     * pendingTasks and runs in order when InflateCallback drains the queue. A task queued before a
     * clear is dropped.
     */
    public final void runWhenInitialized(Runnable runnable) {
        if (screenAds != null) {
            runnable.run();
            return;
        }
        pendingTasks.offer(runnable);
    }

    /**
     * Exactly API 26 gets AppLockActivityV26 and every other level gets AppLockActivity. The lock
     * starts in a new task, with no recents entry and no animation, and carries the locked package
     * and class as extras.
     */
    public static Intent createLockIntent(Context context, String packageName, String className) {
        Class<?> lockClass;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            lockClass = AppLockActivityV26.class;
        else {
            lockClass = AppLockActivity.class;
        }
        return new Intent(context, lockClass)
                .putExtra("com.eldedex.applock.LockActivityPackageName", packageName)
                .putExtra("com.eldedex.applock.LockActivityClassName", className)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    public static Intent createLauncherIntent(Context context) {
        // SINGLE_TOP with CLEAR_TOP reuses a running instance at the top and delivers the intent
        // to onNewIntent instead of creating another lock screen.
        return new Intent(context, LauncherLockActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .putExtra("com.eldedex.applock.LockActivityPackageName", "com.eldedex.applock")
                .putExtra("com.eldedex.applock.OpenedFromLauncher", true);
    }

    public static Intent createDailyReportIntent(Context context) {
        // This action makes handleIntentAction set openedFromDailyReport, and handleEnd then opens
        // the daily report after the unlock.
        return createLauncherIntent(context)
                .setAction("com.eldedex.applock.DailyReportScreen");
    }

    public static Intent createIntruderSelfieIntent(Context context) {
        // This action makes handleIntentAction set openedFromIntruderSelfie, and handleEnd then
        // opens the intruder list after the unlock.
        return createLauncherIntent(context)
                .setAction("com.eldedex.applock.IntruderSelfieScreen");
    }

    public static Intent createManageSpaceIntent(Context context) {
        // The extra sets openedFromManageSpace, which handleEnd checks before any other launcher
        // destination.
        return createLauncherIntent(context)
                .putExtra("com.eldedex.applock.OpenedFromManageSpace", true);
    }

    @Override
    public void onLockScreenShown() {

    }

    @Override
    public boolean shouldShowAdsOnExit() {
        return false;
    }

    @Override
    public boolean shouldAnimateExit() {
        // False after the suggestions button closed the lock, because that path sets its own
        // transition.
        return !suggestionsOpened;
    }

    @Override
    public boolean isLockingOtherApp() {
        return !openedFromLauncher;
    }

    @Override
    public boolean shouldInitializeBillingClient() {
        return openedFromLauncher;
    }

    @Override
    public void onEntitlementChanged(@NonNull EntitlementInfo entitlementInfo) {
    }

    @Override
    public void onPurchaseError(@NonNull PurchasesError error) {
    }

    @Override
    public boolean shouldIgnoreLeave() {
        return isLeavingApp();
    }

    /**
     * Builds the camera on a background thread and installs it on the main thread. An existing
     * camera is destroyed first. If cleanup has already run, the new camera is destroyed at once
     * so it is not left running.
     */
    @Override
    public void onIntruderCaptureRequested() {
        CommonUtils.runInBackground(() -> {
            final IntruderCamera created = IntruderCameraFactory.create(this, lockedPackageName, this);
            CommonUtils.runOnMainThread(() -> {
                IntruderCamera camera = intruderCamera;
                if (camera != null) {
                    camera.onDestroy();
                    intruderCamera = null;
                }
                if (cleanupDone) {
                    created.onDestroy();
                    return;
                }
                intruderCamera = created;
                created.start();
            });
        });
    }

    @Override
    public void onFingerprintCancelRequested() {
        FingerprintAuth.cancel(this, getActivityClass());
    }

    @Override
    public void onPermissionRequested() {
        PermissionFlowActions.request(this);
    }

    private void handleIntentAction(Intent intent) {
        // A null intent or action becomes "", which matches no case.
        final String intentAction = intent != null && intent.getAction() != null
                ? intent.getAction() : "";

        // openedFromManageSpace is overwritten on every call, while the selfie and daily-report
        // flags are only ever set to true.
        openedFromManageSpace = intent != null && intent.getBooleanExtra("com.eldedex.applock.OpenedFromManageSpace", false);

        switch (intentAction) {
            case "fromNotification":
                // When the overlay permission is held, the overlay lock screen is removed so this
                // activity takes over.
                if (LockService.hasOverlayPermission(this)) {
                    CommandBus.send(this, "COMMAND_REMOVE_LOCK_SCREEN");
                }
                break;
            case "com.eldedex.applock.IntruderSelfieScreen":
                openedFromIntruderSelfie = true;
                break;
            case "com.eldedex.applock.DailyReportScreen":
                openedFromDailyReport = true;
                break;
            default:
                break;
        }
        // Non-premium users get the interstitial preloaded for the daily report screen.
        if (openedFromDailyReport && !PremiumState.INSTANCE.isPremium()) {
            AdManager.preload(this, AdUnitIds.interstitial());
        }
    }

    public final void logLockEvent(String update) {
        CrashLogger.log(update);
    }

    public final void applyPatternPreferences() {
        LockPatternView view = patternView;
        if (view != null) {
            // Missing preferences default to a visible pattern with vibration on.
            view.setInStealthMode(AppPrefs.getBoolean("hide_pattern", false));
            patternView.setTactileFeedbackEnabled(AppPrefs.getBoolean("pattern_vibration", true));
        }
    }

    public final void handlePermissionless() {
        // Enable permissionless if the extra is true.
        activatePermissionless = getIntent().getBooleanExtra("activate_permissionless_applocker", false);
        if (activatePermissionless) {
            AppSettings.setPermissionlessActive(true);
            AppSettings.setPermissionlessModeChosen(true);
            // The scheduler starts only when the extra asked for permissionless mode.
            PermissionlessScheduler.get(this).schedule(2);
        }
    }

    /**
     * Picks the fade pair from the unlock animation length. Example: 500 ms uses the long fades,
     * while 300 ms or the 0 that unlockScreen leaves behind uses the short ones. finish() calls it
     * every time.
     */
    public final void applyExitAnimation() {
        if (animationDuration > 300L) {
            overridePendingTransition(R.anim.fade_in_long, R.anim.fade_out_long);
            return;
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public final void armFingerprintInit() {
        // Only under this flag, a pause with the screen off cancels the session and stores a
        // deferred start. ScreenStateReceiver runs that start on user present.
        if (FeatureFlags.rearmFingerprintOnPause) {
            try {
                if (!isScreenInteractive()) {
                    FingerprintAuth.cancel(this, getActivityClass());
                    pendingFingerprintAction = () -> startFingerprintInit();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the splash state
        outState.putBoolean("splashAdShown", splashAdShown);
    }

    @Override
    public void onBackPressed() {
        // Let the screen ads handle the back press while they are displayed
        SplashAdController controller = screenAds;
        // While the splash ad has not finished, the default back handling runs, the ad handles the
        // press and is released. Otherwise a running fingerprint session is cancelled with a
        // message. With neither, the press does nothing, so back never dismisses the lock.
        if (controller != null && !controller.isFinished()) {
            super.onBackPressed();
            screenAds.handleBackPress();
            screenAds.release();
        } else if (FingerprintAuth.isListening()) {
            FingerprintAuth.cancelThen(() -> {
                runOnUiThread(() -> {
                    if (fingerprintText != null)
                        fingerprintText.setText(R.string.fingerprint_operation_canceled_by_back_press);
                });
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                setRequestedOrientation(14);
            } catch (IllegalStateException e) {
                Log.w("AL-LockActivity", "Cannot set orientation lock on translucent activity", e);
            }
        }

        // The intent or its action may be null, and equals on the constants handles a null action.
        final String action = getIntent() != null ? getIntent().getAction() : "";
        boolean intruderScreen = "com.eldedex.applock.DailyReportScreen".equals(action)
                || "com.eldedex.applock.IntruderSelfieScreen".equals(action);

        // Force close if the lock screen is already attached
        if (LockService.isOverlayAttachedStatic() && intruderScreen) {
            passcodeScreenRequested = true;
            cleanupDone = true;
            leftByHome = true;
            finish();
            return;
        } else if (intruderScreen) {
            // Otherwise the overlay lock is removed without animation so this activity shows
            // instead.
            CommandBus.sendDirect(this, "COMMAND_REMOVE_LOCK_SCREEN_NO_ANIMATE");
        }

        TimeChangeWorker.scheduleIfNeeded(getApplication(), false);
        // Restores whether the splash was already shown, so a recreated activity does not wait on
        // the splash ad again.
        if (savedInstanceState != null) {
            splashAdShown = savedInstanceState.getBoolean("splashAdShown", false);
        }

        if (!AppSettings.isSetupCompleted()) getBgnApplication().initializeComponents();

        skipFingerprintInit = false;

        handleIntentAction(getIntent());

        // Stays true only while every creation came from the launcher. Example: the flag is true
        // and a locked app opens the lock, so it turns false, and launchedFromLauncherFlag follows
        // it down.
        firstLaunchLockPending = firstLaunchLockPending & (getIntent() != null &&
                getIntent().getBooleanExtra("com.eldedex.applock.OpenedFromLauncher", false));
        launchedFromLauncherFlag = firstLaunchLockPending & launchedFromLauncherFlag;

        // Unregisters first so a second registration never stacks; the exception for a receiver
        // that is not registered is ignored.
        try {
            unregisterReceiver(screenStateReceiver);
        } catch (Exception ignored) {
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // API 34 and later need the registerReceiver overload that takes a flags argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(screenStateReceiver, filter, 4);
        } else {
            registerReceiver(screenStateReceiver, filter);
        }

        // cleanupLockScreen removes this premium listener.
        PremiumState.INSTANCE.addListener(this);
        lockScreenWatcher = new LockScreenWatcher(this);
        lockScreenWatcher.register(this);

        performCreateLock();
        AppSettings.updateLastOpenTime();

        if (DebugFlags.marshmallowFingerprint) {
            // Unregistering before registering keeps the local receiver from being added twice.
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(localFingerprintReceiver);
            } catch (Exception ignored) {
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(localFingerprintReceiver,
                    new IntentFilter("com.eldedex.applock.MARSHMALLOW_FINGERPRINT"));
        }
        handlePermissionless();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // handleIntentAction runs for every new intent. Notification intents stop there and leave
        // the current lock as it is.
        super.onNewIntent(intent);
        handleIntentAction(intent);
        if ("fromNotification".equals(intent.getAction())) {
            return;
        }
        String currentPackage = getIntent().getStringExtra("com.eldedex.applock.LockActivityPackageName");
        String newPackage = intent.getStringExtra("com.eldedex.applock.LockActivityPackageName");
        if (currentPackage == null) {
            currentPackage = "";
        }
        if (newPackage == null) {
            newPackage = "";
        }
        // A different, non-empty package replaces the intent and rebuilds the lock for the new
        // app. Example: current "a" and new "b" rebuilds; an empty new package only marks the lock
        // active again.
        if (!TextUtils.isEmpty(newPackage) && !currentPackage.equals(newPackage)) {
            setIntent(intent);
            performCreateLock();
            return;
        }
        lockActive = true;
        lockScreenResumed = true;
    }

    /**
     * Called from onCreate, onNewIntent and handlePinSwitch. It resets the unlock flags, makes a
     * new LockEngine, shows a logo as the content and starts inflating the real layout
     * asynchronously.
     */
    private void performCreateLock() {
        logLockEvent("LockActivity performCreate start");
        lockActive = true;
        lockScreenResumed = true;
        // Initializes the ad managers when none exists for the banner unit yet.
        if (!((AppClass) getApplication()).hasAdManagerFor(AdUnitIds.banner())) {
            ((AppClass) getApplication()).initAdManagers();
        }
        removeWindowBackground();
        lockEngine = new LockEngine(true, LockScreenHelper.getInitialState(this), this, this);

        unlockedByUser = false;
        systemLockUnlock = false;
        leftByHome = false;

        final String lockedPackageName = CommonUtils.getStringExtra(getIntent(), "com.eldedex.applock.LockActivityPackageName");
        final String lockedActivityName = CommonUtils.getStringExtra(getIntent(), "com.eldedex.applock.LockActivityClassName");
        // An empty package extra keeps the previous lockedPackageName, which starts as "none".
        if (!TextUtils.isEmpty(lockedPackageName)) {
            this.lockedPackageName = lockedPackageName;

            // The launch intent is looked up off the main thread. getLaunchIntentForPackage
            // returns null for a package without a launcher entry; the resulting exception is
            // caught and lockedAppLaunchIntent stays unchanged, which makes handleEnd skip the after-lock
            // launch.
            CommonUtils.runInBackground(() -> {
                // Cache the launch intent of the locked app
                if ((!lockedActivityName.contains("finsky") || lockedActivityName.contains("finsky.activities"))
                        && !FeatureFlags.isPackageInstaller(lockedPackageName)) {
                    // Activity names containing "finsky" are skipped unless they contain
                    // "finsky.activities", and the system package installers are skipped.
                    try {
                        lockedAppLaunchIntent = getPackageManager()
                                .getLaunchIntentForPackage(lockedPackageName)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        // The launcher flag is read again on every rebuild, so onNewIntent can change it.
        openedFromLauncher = getIntent().getBooleanExtra("com.eldedex.applock.OpenedFromLauncher", false);

        // Fall back to the pattern layout if no PIN is set
        if (lockType.equals("pin_lock") && !AppSettings.isPinSet()) lockType = "pattern_lock";

        // Any lockType other than "pattern_lock" gets the PIN layout.
        final int viewRes = lockType.equals("pattern_lock") ? R.layout.lock_pattern_layout : R.layout.pin_layout;

        // The logo is shown until the lock layout is inflated asynchronously
        FrameLayout baseLayout = new FrameLayout(this);
        baseLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LogoViewProvider logoProvider = new DefaultLogoViewProvider(this);
        View viewToAdd = logoProvider.createView();

        baseLayout.setBackgroundColor(ThemeColors.resolveColor(this, R.attr.themedBackgroundColor));

        baseLayout.addView(viewToAdd, new FrameLayout.LayoutParams(
                logoProvider.getWidth(), logoProvider.getHeight(), Gravity.CENTER));
        setContentView(baseLayout);

        // Computes the status off the main thread and notifies under the monitor, which wakes
        // updateFingerprintStatus.
        CommonUtils.runInBackground(() -> {
            // Compute the fingerprint status on a background thread
            synchronized (lockMonitor) {
                fingerprintStatus = computeFingerprintStatus();
                lockMonitor.notify();
            }
        });

        // Inflates with the themed context. InflateCallback receives the extra read above, not the
        // field, so the icon and name follow the current intent.
        new AsyncLayoutInflater(ThemeColors.wrap(this)).inflate(viewRes, null, new InflateCallback(this, baseLayout, lockedPackageName));

        logLockEvent("LockActivity performCreate end");
    }

    /**
     * Sends the screen-view event only after the splash ad has finished, and immediately only if
     * the window has focus; otherwise the event waits for onWindowFocusChanged.
     */
    public final void runWhenWindowReady() {
        Runnable r = () -> Analytics.screenView(this, getScreenName(), true);
        runWhenInitialized(() -> {
            SplashAdController controller = screenAds;
            if (controller != null) {
                controller.addOnFinishedCallback(new WindowFocusCallback(this, r));
                return;
            }
            if (this.hasWindowFocus()) {
                r.run();
                return;
            }
            pendingWindowFocusAction = r;
        });
    }

    /**
     * Runs trackViewKeys on the forgot view once it exists and is attached under its id.
     */
    public final void setupForgotPassword() {
        if (forgotPasswordView != null) {
            View view = findViewById(R.id.forgot_pattern_layout_id);
            if (view != null) {
                trackViewKeys(view);
            }
        }
    }

    /**
     * Only the first call does anything. It waits for the container's state, registers
     * unlockScreen as the action for that state and plays the unlock animation.
     */
    public final void handleAuthSuccess() {
        if (unlockInProgress) {
            return;
        }
        unlockInProgress = true;
        unlockRequested = true;
        lockContainer.awaitState(5, () -> {
            lockContainer.setStateAction(5, () -> unlockScreen());
            lockContainer.playUnlock();
        });
    }

    /**
     * The flag stops onPause from locking the app again when the passcode screen opens. The lock
     * finishes unless an unlock is already running.
     */
    public final void showPasscodeActivity(String screen) {
        passcodeScreenRequested = true;
        PasscodeActivity.launch(this, screen);
        if (!unlockInProgress) {
            finish();
        }
    }

    public final void unlockScreen() {
        logLockEvent("Unlock screen called.");
        unlockRequested = false;
        firstLaunchLockPending = false;

        // The unlock event is sent once per credential, because authMethod returns to
        // NOT_INITIALIZED afterwards.
        if (authMethod.isSet()) {
            startAnalyticsEvent("locked_app_unlock")
                    .param("type", authMethod.getAnalyticsName())
                    .send();
            authMethod = UnlockMethod.NOT_INITIALIZED;
        }

        // These are copied to locals because endAction and the animation run later and could see
        // the fields change.
        final String lockedPackageName = this.lockedPackageName;
        final boolean systemLockUnlock = this.systemLockUnlock;

        UnlockState.lastPackage = lockedPackageName;
        AfterLockLauncher.reset();
        AppSettings.incrementUnlockCount();
        RelockManager.resume();

        final Runnable endAction = () -> LockEvents.notifyLockClosed(BaseLockActivity.this, lockedPackageName, systemLockUnlock);

        IntruderCamera camera = intruderCamera;
        if (camera != null) {
            // Wait for a running intruder capture to complete
            if (camera.isCapturing()) {
                intruderCamera.awaitCapture(() -> {
                    CommonUtils.removeCallbacks(delayedDestroyTask);
                    delayedDestroyTask.setTarget(null);
                    endAction.run();
                });
            } else {
                endAction.run();
            }
        } else {
            endAction.run();
        }

        // A locked app gets a random unlock animation on the root view, and handleEnd runs when it
        // ends. Without a container, or when opened from the launcher, handleEnd runs at once.
        if (!openedFromLauncher) {
            LockContainerView container = lockContainer;
            if (container != null) {
                container.onUnlocked();
                unregisterReceivers();

                final View targetView = lockContainer.getContentView().getRootView();
                final Techniques unlockTechnique = UnlockAnimations.randomTechnique();
                animationDuration = UnlockAnimations.getDuration(unlockTechnique);
                YoYo.with(unlockTechnique)
                        .duration(animationDuration)
                        .interpolate(new DecelerateInterpolator())
                        .onEnd(animator -> handleEnd())
                        .playOn(targetView);
            } else handleEnd();
        } else handleEnd();

        // systemLockUnlock as read at the start decides which command goes out.
        if (systemLockUnlock) {
            CommandBus.send(this, "COMMAND_UNLOCK_SYSTEM_LOCK_COMPONENT");
        } else {
            CommandBus.send(this, "COMMAND_RESET_SYSTEM_LOCK_COMPONENT");
        }

        // handleEnd has already finished the launcher case, so isFinishing stops a second finish.
        // Otherwise the duration is zeroed after the animation started, so finish() later picks
        // the short fades.
        if (openedFromLauncher) {
            if (!isFinishing()) finish();
        } else animationDuration = 0L;
        logLockEvent("Unlock screen finished.");
    }

    /**
     * From the launcher it opens manage space, the intruder list, the daily report or the main
     * activity, in that order of checks. For a locked app it may start the after-lock screen,
     * using no transition, when the launch intent was cached. It always finishes.
     */
    public final void handleEnd() {
        logLockEvent("handleEnd called.");
        int animIn = R.anim.fade_in_2, animOut = R.anim.fade_out;
        if (openedFromLauncher) {
            AppSettings.setLauncherUnlockPending(false);

            if (openedFromManageSpace) {
                startActivity(ManageSpaceActivity.createAllowIntent(this));
            } else if (openedFromIntruderSelfie) {
                IntruderListActivity.launchFromLockScreen(this);
            } else if (openedFromDailyReport) {
                DailyReportActivity.launch(this, "notification");
            } else {
                startActivity(new Intent(this, ThemeColors.getMainActivityClass())
                        .putExtra("activate_permissionless_applocker", activatePermissionless)
                        .putExtra("com.eldedex.applock.CheckSubscriptionStateAfterLauncherUnlock", true)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        } else {
            // lockedAppLaunchIntent stays null when the background lookup skipped this package or
            // failed, so the after-lock step is skipped.
            if (!AfterLockLauncher.isHandled(this) && lockedAppLaunchIntent != null) {
                if (DeviceUtils.shouldOpenAfterLock(lockedPackageName, targetClassName))
                    BaseAfterLockActivity.startAfterLock(this, lockedPackageName, targetClassName, true, true);
                animIn = animOut = 0;
            }

            AfterUnlockHelper.onUnlocked(this);
        }
        finish();
        overridePendingTransition(animIn, animOut);
        logLockEvent("handleEnd finish.");
    }

    /**
     * Runs its body once because of finishHandled. InflateCallback and every deferred frame check
     * finishHandled, so setup stops once closing has begun.
     */
    @Override
    public void onFinishing() {
        super.onFinishing();
        if (finishHandled) {
            return;
        }
        finishHandled = true;
        AlertDialogRootManager.onPause(findViewById(R.id.alertDialogRootView));
        LockEvents.notifyLockClosed(this, lockedPackageName, false);
        // Only the closing of another app's lock without a credential stops the fingerprint. The
        // locked-screen info is also cleared, unless the user left with home.
        if (!openedFromLauncher && !systemLockUnlock) {
            FingerprintAuth.stop(this, getActivityClass(), null);
            if (!leftByHome) {
                CommandBus.send(this, "COMMAND_CLEAR_LOCKED_SCREEN_INFO");
            }
        }
        logLockEvent("Finishing lock activity.");
        pendingTasks.clear();
    }

    @Override
    public void finish() {
        unregisterReceivers();
        // Example: locking another app with the flag on and no activity starting removes the whole
        // task. A launcher lock removes it only while launchedFromLauncherFlag is still true.
        if (FeatureFlags.removeTaskOnFinish && (!openedFromLauncher || launchedFromLauncherFlag) && !isStartingActivity()) {
            // The superclass call skips this class's finishAndRemoveTask override;
            // unregisterReceivers has already run above.
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
        pinResetFromLauncher = launchedFromLauncherFlag && resetPatternRequested;
        applyExitAnimation();
    }

    @Override
    public void finishAndRemoveTask() {
        unregisterReceivers();
        super.finishAndRemoveTask();
    }

    public void attachFragmentsIfAvailable() {
        if (fragmentContainer != null) {
            LockScreenHelper.attachFragments(this);
        }
    }

    public final Analytics.Event startAnalyticsEvent(String eventName) {
        return Analytics.event(getApplicationContext(), eventName);
    }

    /**
     * Adds the license listener only once; later calls and a disabled check go straight to
     * loadAds. Exceptions while adding the listener are logged and licenseListenerAdded stays
     * false, so a later call tries again without loading ads.
     */
    public final void checkLicense() {
        if (!isFinishing() && !isDestroyed()) {
            if (licenseListenerAdded) {
                logLockEvent("License check listener already added, loading ads directly");
                loadAds();
                return;
            }

            if (LicenseConfig.isLicenseCheckDisabled()) {
                loadAds();
                return;
            }
            logLockEvent("License check start.");

            try {
                BaseLockActivity cur = BaseLockActivity.this;
                LicenseChecker.getInstance().addListener((licensed, attemptRedirect, extra) -> {
                    cur.logLockEvent("License check finished.");

                    // The redirect path may show the blocking screen. If the user is redirected,
                    // the lock service is stopped and the activity finishes; otherwise ads load
                    // when allowed.
                    if (attemptRedirect) {
                        cur.logLockEvent("License check called with attemptRedirect.");
                        if (cur.isFinishing() || cur.isDestroyed()) {
                            cur.logLockEvent("License check skipped showDontAllowScreenIfNecessary: activity not valid");
                            return;
                        }

                        try {
                            LicenseChecker.getInstance().showDontAllowScreenIfNecessary(cur, redirected -> {
                                cur.logLockEvent("License check called with redirected: " + redirected);
                                if (redirected) {
                                    if (FeatureFlags.isServiceRunning(cur, LockService.class))
                                        cur.stopService(new Intent(cur, LockService.class));
                                    cur.finish();
                                } else if (FeatureFlags.canLoadAds(cur))
                                    cur.loadAds();
                                cur.logLockEvent("License check redirect end.");
                            });

                        } catch (IllegalStateException e) {
                            // A Parcel double recycle in the license library still loads the ads
                            if (e.getMessage() != null && e.getMessage().contains("Recycle called on unowned Parcel")) {
                                Log.e("AL-LockActivity", "Parcel double recycle exception in license checker, loading ads directly", e);
                                cur.logLockEvent("License check Parcel exception, loading ads directly");
                                if (!cur.isFinishing() && !cur.isDestroyed() && FeatureFlags.canLoadAds(cur)) {
                                    cur.loadAds();
                                }
                            } else {
                                throw e;
                            }
                        }
                        cur.logLockEvent("License check called with attemptRedirect end.");
                        return;
                    }
                    if (licensed && FeatureFlags.canLoadAds(cur)) {
                        cur.loadAds();
                    }
                });

                licenseListenerAdded = true;
                logLockEvent("License check end.");
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("AL-BaseLockActivity", "Failed to add license check listener due to library bug", e);
                CrashLogger.recordException(e);
                logLockEvent("License check failed with exception, skipping ads load");
            } catch (Exception e) {
                Log.e("AL-BaseLockActivity", "Unexpected error in license check", e);
                CrashLogger.recordException(e);
                logLockEvent("License check failed with unexpected exception");
            }
            return;
        }
        logLockEvent("License check skipped: activity not valid");
    }

    /**
     * adsLoaded limits the body to one run. The banner is shown on the main thread and skipped
     * once finishHandled is set.
     */
    private void loadAds() {
        if (isFinishing()) {
            return;
        }

        CommonUtils.runInBackground(() -> {
            if (AppSettings.shouldShowAds(this) && !adsLoaded) {
                adsLoaded = true;

                AlertDialogRootManager.onAdsLoad(this, findViewById(R.id.alertDialogRootView));

                if (AppClass.canShowAds(this) && AppSettings.shouldShowAds(this) && !AppSettings.isPremiumCached()) {
                    logLockEvent("loadAds called.");
                    final AppClass appClass = (AppClass) getApplication();
                    if (appClass.hasStartupAdManagers()) {
                        CommonUtils.runOnMainThread(() -> showBannerAd());
                    } else {
                        CommonUtils.runOnMainThread(() -> {
                            if (finishHandled) return;
                            final boolean hasBannerManager = appClass.hasAdManagerFor(AdUnitIds.banner());
                            final FrameLayout container = adContainer;
                            final ImageView iconView = appIconView;
                            if (hasBannerManager) {
                                BannerAdLoader.show(appClass, container, iconView, appNameText);
                                return;
                            }
                            BannerAdLoader.show(appClass, container, iconView, appNameText);
                        });
                    }
                    logLockEvent("loadAds finished.");
                }
            }
        });
    }

    /**
     * Skipped once closing has begun, so no banner is attached to a finishing screen.
     */
    public final void showBannerAd() {
        logLockEvent("showBannerAd called.");
        if (finishHandled) {
            logLockEvent("showBannerAd early finish.");
            return;
        }
        BannerAdLoader.show(this, adContainer, appIconView, appNameText);
        logLockEvent("showBannerAd finish.");
    }

    // Finishes the activity without the cleanup done in finish()
    private void superFinish() {
        // The suggestions button uses this, so its exit skips unregisterReceivers, task removal
        // and applyExitAnimation and keeps its own transition.
        super.finish();
    }

    @Override
    public void onDialogDismissed() {
        AlertDialogRootManager.refresh(findViewById(R.id.alertDialogRootView));
    }

    @Override
    public void onPictureTaken(Bitmap body) {
        // The logged size is width times height over 1024; example: a 1024x768 bitmap logs 768.
        AppLogger.debug("AL-LockActivity", "Taken picture of the intruder. " +
                "Bitmap size: " + (body != null ? body.getWidth() *
                body.getHeight() / 1024 : 0));

        // The camera is destroyed right after its picture is delivered; the field is kept.
        IntruderCamera camera = intruderCamera;
        if (camera != null) {
            camera.onDestroy();
        }
    }

    @Override
    public void onPremiumStateChanged() {
        AlertDialogRootManager.refresh(findViewById(R.id.alertDialogRootView));

        AppSettings.refreshPremiumState();
        // Becoming premium dismisses a splash ad that is showing.
        if (PremiumState.INSTANCE.isPremium()) {
            SplashAdController controller = screenAds;
            if (controller != null)
                controller.dismiss();
        }
    }

    @Override
    public void onPurchasesRestored() {
    }

    @Override
    public void onPermissionDismissed() {
        PermissionFlowActions.dismiss(this);
    }

    @Override
    public void onPermissionResult(boolean granted) {
        PermissionResultHandler.handle(this, granted);
    }

    // Sets the window background to none
    public final void removeWindowBackground() {
        CommonUtils.ifNotNull(getWindow(), window -> window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)));
    }

    /**
     * Runs on the main thread after the async inflation finishes. It replaces the logo, binds the
     * views, creates screenAds and drains the queued work. The rest of the setup is spread over
     * later frames, so the first frame appears sooner.
     */
    private static class InflateCallback implements AsyncLayoutInflater.OnInflateFinishedListener {

        private final BaseLockActivity baseLockActivity;
        private final FrameLayout baseLayout;
        private final String lockedPackageName;

        private InflateCallback(BaseLockActivity baseLockActivity, FrameLayout layout, String packageName) {
            this.baseLockActivity = baseLockActivity;
            this.baseLayout = layout;
            this.lockedPackageName = packageName;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onInflateFinished(@NonNull View inflatedView, int viewRes, @Nullable ViewGroup root) {
            final BaseLockActivity activity = baseLockActivity;
            // If the activity is already closing, nothing is attached and the logo stays.
            if (activity.finishHandled || activity.isFinishing() || activity.isDestroyed()) {
                activity.logLockEvent("LockActivity performCreate: activity finished before drawn");
                return;
            }
            activity.logLockEvent("LockActivity performCreate afterInflate start");

            // Replace the logo with the inflated view
            baseLayout.removeViewAt(0);
            AlertDialogRootManager.attach(activity, inflatedView);

            baseLayout.addView(inflatedView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            ViewGroup splashAdContent = activity.findViewById(R.id.splashAdContent);
            activity.trackViewKeys(new View[]{
                    activity.findViewById(R.id.fakeCrashContainer),
                    splashAdContent,
                    activity.findViewById(R.id.pattern_layout)
            });

            // The lock container must be the first child of the inflated root.
            activity.lockContainer = (LockContainerView) ((ViewGroup) inflatedView).getChildAt(0);
            activity.suggestionsButton = activity.lockContainer.findViewById(R.id.suggestionsButton);
            activity.suggestionsCountText = activity.lockContainer.findViewById(R.id.suggestionsCountTextView);
            activity.appIconView = activity.lockContainer.findViewById(R.id.lock_pattern_app_icon);
            activity.appNameText = activity.lockContainer.findViewById(R.id.lock_pattern_app_name);
            activity.fingerprintLayout = activity.lockContainer.findViewById(R.id.fingerprint_layout);
            activity.fingerprintText = activity.lockContainer.findViewById(R.id.fingerprint_text);
            activity.fingerprintIcon = activity.lockContainer.findViewById(R.id.fingerprint_icon);
            activity.appInfoLayout = activity.lockContainer.findViewById(R.id.lock_pattern_app_info_layout);
            activity.appInfoContainer = activity.lockContainer.findViewById(R.id.lock_pattern_app_info_layout_container);
            activity.adContainer = activity.lockContainer.findViewById(R.id.cardads_nativeAds);
            // After this, runWhenInitialized runs tasks at once instead of queueing them.
            activity.screenAds = new SplashAdController(activity, splashAdContent);
            activity.fragmentContainer = activity.lockContainer.findViewById(R.id.fragmentContainer);
            View suggestionsLeftSpace = activity.lockContainer.findViewById(R.id.suggestionsLeftSpace);

            if (!AppSettings.isFragmentContainerEnabled() && activity.fragmentContainer != null) {
                DimensionUtils.hide(activity.fragmentContainer);
            }

            // On a launcher open with no splash shown yet and no daily report, ads load when the
            // splash closes, and the license is checked now only if the splash is not loading. In
            // every other case the splash is dismissed and the license is checked at once.
            if (activity.openedFromLauncher && !activity.splashAdShown && !activity.openedFromDailyReport) {
                if (activity.screenAds != null) {
                    SplashAdController screenAd = activity.screenAds;
                    screenAd.addOnClosedAction(() -> activity.loadAds());
                    if (!activity.screenAds.isLoadingAd())
                        activity.checkLicense();
                }
            } else {
                if (activity.screenAds != null)
                    activity.screenAds.dismiss();
                activity.checkLicense();
            }
            activity.runWhenWindowReady();

            // Queued tasks run after runWhenWindowReady, which already ran directly because
            // screenAds is set.
            CommonUtils.drainQueue(activity.pendingTasks, Runnable::run);

            activity.lockEngine.attach(activity.lockContainer.getContentView());
            // This can block the main thread until the background status computation has finished.
            activity.updateFingerprintStatus();

            // Each deferred step checks finishHandled first, because the activity may close between
            // frames.
            activity.runOnNextFrame(() -> {
                if (activity.finishHandled) return;
                activity.logLockEvent("LockActivity afterInflate 2nd frame start");
                FakeCoverHelper.attach(inflatedView, lockedPackageName);
                activity.runOnNextFrame(() -> {
                    activity.logLockEvent("LockActivity afterInflate forgotPassword start");
                    if (activity.finishHandled) {
                        activity.logLockEvent("LockActivity afterInflate forgotPassword early finish");
                        return;
                    }

                    activity.forgotPasswordView = ForgotPasswordViews.create(activity, (ViewGroup) inflatedView,
                            () -> activity.showPasscodeActivity("forget_password_popup"),
                            () -> RecoverySetup.open(activity, null));
                    activity.forgotPasswordView.setId(R.id.forgot_pattern_layout_id);
                    ((ViewGroup) inflatedView.findViewById(R.id.forgotPasswordLayout)).addView(activity.forgotPasswordView);

                    activity.setupForgotPassword();
                    DimensionUtils.doOnLayout(activity.forgotPasswordView,
                            () -> activity.forgotPasswordView.adjustToParent());
                    activity.logLockEvent("LockActivity afterInflate forgotPassword end");
                });

                activity.lockContainer.setOnTouchTrackerListener(new TouchTrackerListener(this));

                // The icon and app name are shown here only while ads are not initialized.
                activity.runOnNextFrame(() -> {
                    if (!activity.finishHandled && !activity.getBgnApplication().isAdsInitialized()) {
                        DimensionUtils.show(activity.appIconView);
                        DimensionUtils.show(activity.appNameText);
                    }
                });

                if (activity.appIconView != null)
                    activity.runOnNextFrame(() -> {
                        activity.logLockEvent("LockActivity afterInflate appIcon start");
                        if (activity.finishHandled) {
                            activity.logLockEvent("LockActivity afterInflate appIcon early finish");
                            return;
                        }

                        // Package installers get a generic icon, this app gets its own icon, and
                        // any other app's icon file loads asynchronously into the view through
                        // AppIconLoadCallback.
                        if (FeatureFlags.isPackageInstaller(lockedPackageName)) {
                            activity.appIconView.setImageResource(R.drawable.ic_install_uninstall);
                        } else {
                            final boolean matchesPackageName = lockedPackageName.equals(activity.getPackageName());

                            if (matchesPackageName) {
                                activity.appIconView.setImageResource(R.drawable.applocker_icon);
                            } else {
                                ImageFileLoader.loadAppIcon(activity.getApplicationContext(), lockedPackageName, new AppIconLoadCallback(this));
                            }
                        }
                        activity.logLockEvent("LockActivity afterInflate appIcon end");
                    });

                if (activity.appNameText != null) {
                    activity.runOnNextFrame(() -> {
                        activity.logLockEvent("LockActivity afterInflate appText start");
                        if (activity.finishHandled) {
                            activity.logLockEvent("LockActivity afterInflate appText early finish");
                            return;
                        }
                        activity.appNameText.setText(AppSettings.getAppName(activity, lockedPackageName));
                        activity.logLockEvent("LockActivity afterInflate appText end");
                    });
                }

                // Set the number of suggestions
                activity.logLockEvent("inflateView: Running suggestions icon count");
                // Only users who are not premium see the suggestions button and count.
                final boolean premium = PremiumState.INSTANCE.isPremium();
                if (!premium) {
                    SuggestionsCounter.count(activity.getApplicationContext(), count -> {
                        // Removes the app's own suggestion from the count. Example: 3 shows "2",
                        // and 1 becomes 0, which hides the badge.
                        if (AppSettings.isOwnSuggestionCounted()) {
                            count--;
                        }

                        TextView suggestionsCountText = activity.suggestionsCountText;
                        if (suggestionsCountText != null) {
                            if (count == 0) {
                                DimensionUtils.hide(suggestionsCountText);
                                return;
                            }
                            DimensionUtils.show(suggestionsCountText);
                            suggestionsCountText.setText(count.toString());
                        }
                    });

                    if (activity.suggestionsButton != null) {
                        DimensionUtils.show(activity.suggestionsButton);
                        DimensionUtils.show(suggestionsLeftSpace);
                        // Releases the container, removes its own listener so a second tap does
                        // nothing, opens the suggestions screen, and closes through superFinish
                        // with its own fade.
                        activity.suggestionsButton.setOnClickListener(clickedView -> {
                            if (activity.lockContainer != null) {
                                activity.lockContainer.release();
                            }
                            clickedView.setOnClickListener(null);
                            activity.suggestionsOpened = true;
                            AppSettings.onSuggestionsOpened();
                            BaseInterstitialVisibleActivity.launch(activity, LockMode.SUGGESTIONS, true);

                            activity.superFinish();
                            activity.overridePendingTransition(R.anim.fade_in_after_lock, R.anim.fade_out);
                        });
                    }
                } else {
                    DimensionUtils.hide(activity.suggestionsButton);
                    DimensionUtils.hide(activity.suggestionsCountText);
                    DimensionUtils.hide(suggestionsLeftSpace);
                }

                activity.runOnNextFrame(() -> {
                    if (activity.finishHandled) return;

                    TextView forgotText = activity.lockContainer.findViewById(R.id.pattern_forget_pattern_text);

                    if (forgotText != null) {
                        final int forgotTextRes;
                        // The forgot text names the pattern or the PIN to match lockType.
                        if (activity.lockType.equals("pattern_lock")) {
                            forgotTextRes = R.string.alp_42447968_cmd_forgot_pattern;
                        } else {
                            forgotTextRes = R.string.alp_42447968_cmd_forgot_pin;
                        }

                        DimensionUtils.setVisibility(forgotText, View.VISIBLE);
                        forgotText.setEnabled(true);
                        forgotText.setText(forgotTextRes);

                        forgotText.setOnClickListener(new ForgotPasswordClickListener(this, forgotText, forgotTextRes));
                    }

                    // The same lock_view id is read as a PIN view or a pattern view, depending on
                    // which layout was inflated.
                    switch (activity.lockType) {
                        case "pin_lock":
                            activity.patternView = null;
                            activity.pinView = activity.lockContainer.findViewById(R.id.lock_view);
                            activity.pinView.resetPin();
                            activity.pinView.setOnPINEnteredListener(new PinListener(this));
                            break;
                        case "pattern_lock":
                            activity.pinView = null;
                            activity.patternView = activity.lockContainer.findViewById(R.id.lock_view);
                            activity.patternView.clearPattern();
                            activity.patternView.setOnPatternListener(new PatternListener(this));
                            // Change pattern settings to the initial ones
                            activity.applyPatternPreferences();
                            break;
                        default:
                            break;
                    }
                });
            });

            activity.logLockEvent("LockActivity performCreate afterInflate end");
        }
    }

    /**
     * Installed on the lock container; it closes the activity when touches reach a lock screen
     * that should already be gone.
     */
    private static class TouchTrackerListener implements OnTouchTrackerListener {
        private final InflateCallback inflateCallback;

        private TouchTrackerListener(InflateCallback inflateCallback) {
            this.inflateCallback = inflateCallback;
        }

        /**
         * Finishes the activity if touches arrive after the lock screen was unlocked or hidden.
         *
         * @param lockContainer the parent layout
         * @param event         the event received from the layout
         */
        @Override
        public void onTouchTracked(LockContainerView lockContainer, MotionEvent event) {
            BaseLockActivity activity = inflateCallback.baseLockActivity;
            // Synchronized on lockMonitor, the same monitor used for the fingerprint status.
            synchronized (activity.lockMonitor) {
                // Adopts the container that reported the touch.
                if (activity.lockContainer != lockContainer) {
                    activity.lockContainer = lockContainer;
                }
                // The lock layout is gone but still receives touch events (window leak)
                if ((unlockedByUser && !activity.unlockRequested)
                        || lockContainer.getContentView().getVisibility() == View.GONE
                        || lockContainer.getContentView().getAlpha() == 0f) {
                    Log.e("foregroundpackage", "On touch detected, window leak!");
                    activity.finish();
                    lockContainer.setOnTouchTrackerListener(null);
                }
            }
        }
    }

    /**
     * Loads the icon file into the view unless the view is missing or closing has begun.
     */
    private static class AppIconLoadCallback implements ImageFileLoader.Callback {
        private final InflateCallback inflateCallback;

        private AppIconLoadCallback(InflateCallback inflateCallback) {
            this.inflateCallback = inflateCallback;
        }

        @Override
        public void onLoaded(@NonNull File file) {
            BaseLockActivity activity = inflateCallback.baseLockActivity;
            if (activity.appIconView != null && !activity.finishHandled) {
                activity.logLockEvent("LockActivity afterInflate appIcon loaded async");
                Glide.with(activity.getApplicationContext())
                        .load(file)
                        .apply(AppSettings.getIconRequestOptions())
                        .into(activity.appIconView);
            }
        }
    }

    private static class PinListener implements OnPinEnteredListener {
        private final InflateCallback inflateCallback;
        /**
         * Counts wrong PINs for this listener only. A rebuild creates a new listener, so the count
         * starts again at zero.
         */
        private int failedAttempts;

        private PinListener(InflateCallback inflateCallback) {
            this.inflateCallback = inflateCallback;
            this.failedAttempts = 0;
        }

        @Override
        public boolean onPinEntered(String pin) {
            BaseLockActivity activity = inflateCallback.baseLockActivity;
            if (activity.unlockInProgress) return false;

            String thePIN = AppSettings.getPin();
            // Only compare if the entered key has the same length
            if (thePIN.length() == pin.length()) {
                boolean pinEquals = pin.equals(thePIN);
                // During a pattern reset the PIN check is not recorded as the unlock method.
                if (!activity.resetPatternRequested) {
                    activity.authMethod = UnlockMethod.PIN_VIEW;
                }

                if (pinEquals) {
                    unlockedByUser = true;
                    activity.systemLockUnlock = true;
                    if (!activity.unlockInProgress) {
                        activity.handleAuthSuccess();
                    }
                    // After a correct PIN during a pattern reset, ResetPatternActivity opens and
                    // the request is cleared.
                    if (activity.resetPatternRequested) {
                        activity.startActivity(new Intent(activity.getApplicationContext(), ResetPatternActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK));
                        activity.resetPatternRequested = false;
                    }
                    return true;
                }
                LockEvents.notifyWrongAttempt(activity, activity.authMethod);
                // Exactly the third wrong entry shows the forgot panel; later ones do not show it
                // again.
                if (++failedAttempts == 3) {
                    activity.forgotPasswordView.showYourself();
                }
                activity.pinView.resetWithSwingAnimation();

                WrongAttemptFeedback.play(UnlockState.lastPackage, WrongAttemptFeedback.DEFAULT_MODE);
            }

            return false;
        }
    }

    /**
     * Reports the result of the recovery mail back to the forgot text that started it.
     */
    private static class MailSendCallback implements MailSender.Callback {

        private final ForgotPasswordClickListener listener;

        private MailSendCallback(ForgotPasswordClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onNotSent() {
            // When the mail is not sent, the loading state ends and the text becomes tappable
            // again with its original wording.
            LoadingState.release(listener.inflateCallback.baseLockActivity);

            // Allow sending again
            listener.forgotText.setEnabled(true);
            // Restore the main text
            listener.forgotText.setText(listener.forgotTextRes);
        }

        @Override
        public void onFailure(Throwable exc) {
            Log.e("AL-LockActivity", "Error while sending mail.", exc);
            LoadingState.release(listener.inflateCallback.baseLockActivity);
            try {
                listener.forgotText.setEnabled(true);
                listener.forgotText.setText(R.string.mail_cannot_be_sent);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onSuccess() {
            // After a successful send, the lock stays on the confirmation for three seconds and
            // then opens the passcode screen, but only while the activity is alive and the lock is
            // active.
            if (listener.inflateCallback.baseLockActivity.isAlive() && isLockActive()) {
                try {
                    // Give some time for the user to read the update
                    listener.forgotText.setText(R.string.email_sent_redirecting);
                    DelayedRunner.postDelayed(() -> listener.handlePinSwitch(true), 3000L);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Handles taps on the forgot text and keeps that view and its original text so the mail
     * callbacks can restore them.
     */
    private static class ForgotPasswordClickListener implements View.OnClickListener {

        private final InflateCallback inflateCallback;
        private final TextView forgotText;
        private final int forgotTextRes;

        private ForgotPasswordClickListener(InflateCallback inflateCallback, TextView forgotText, int forgotTextRes) {
            this.inflateCallback = inflateCallback;
            this.forgotText = forgotText;
            this.forgotTextRes = forgotTextRes;
        }

        private void handlePinSwitch(boolean alsoReopenPatternView) {
            BaseLockActivity activity = inflateCallback.baseLockActivity;
            // Switch to the PIN layout to reset the pattern
            if (!alsoReopenPatternView && !AppSettings.isPinSet() && activity.lockType.equals("pattern_lock")) {
                activity.resetPatternRequested = true;
                activity.lockType = "pin_lock";
                activity.performCreateLock();
                activity.lockType = "pattern_lock";
                return;
            }
            // With true, this opens the passcode screen.
            if (alsoReopenPatternView) {
                activity.showPasscodeActivity("lock_screen");
            }
        }

        @Override
        public void onClick(View v) {
            // In pattern mode the tap starts a pattern reset. With a recovery email and sending
            // allowed, a mail is sent and the text is disabled meanwhile. With an email but
            // sending not allowed, the passcode screen opens. Without an email, the recovery setup
            // opens.
            BaseLockActivity activity = inflateCallback.baseLockActivity;
            // Allow the reset pattern procedure
            if (activity.lockType.equals("pattern_lock"))
                activity.resetPatternRequested = true;
            // Send the forgot password mail if the user has set the recovery e-mail
            if (!AppSettings.getRecoveryEmail().isEmpty()) {
                if (AppSettings.canSendEmail()) {
                    // Disallow sending again
                    forgotText.setText(R.string.sending_email);
                    forgotText.setEnabled(false);
                    MailSender.send(activity, new MailSendCallback(this));
                    return;
                }
                handlePinSwitch(true);
                return;
            }
            RecoverySetup.open(activity, null);
        }
    }

    /**
     * Compares the drawn pattern off the main thread, then applies the result on the next frame.
     */
    private static class PatternListener implements LockPatternView.OnPatternListener {

        private final InflateCallback inflateCallback;
        private int failedAttempts;

        private PatternListener(InflateCallback inflateCallback) {
            this.inflateCallback = inflateCallback;
            failedAttempts = 0;
        }

        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternDetected(final List<LockPatternView.Cell> pattern) {
            final BaseLockActivity activity = inflateCallback.baseLockActivity;
            CommonUtils.runInBackground(() -> {
                final char[] currentPattern = PatternUtils.patternToString(pattern).toCharArray();
                String newSelectedPattern = new String(currentPattern);
                final boolean patternEquals = AppSettings.getPattern().equals(newSelectedPattern);

                // The method is recorded before the result is applied, so a wrong attempt is
                // credited to the pattern.
                activity.authMethod = UnlockMethod.PATTERN_VIEW;
                activity.runOnNextFrame(() -> {
                    // A result that arrives after another credential started the unlock is
                    // ignored, and the drawn pattern is left in place.
                    if (!activity.unlockInProgress) {
                        if (patternEquals) {
                            unlockedByUser = true;
                            activity.systemLockUnlock = true;
                            activity.handleAuthSuccess();
                        } else {
                            // Shake the visible part of the lock screen
                            if (DimensionUtils.isVisible(activity.appIconView)) {
                                try {
                                    YoYo.with(Techniques.Swing).duration(500L).playOn(activity.appInfoLayout);
                                } catch (Exception ignored) {
                                }
                            } else {
                                boolean fingerprintVisible = DimensionUtils.isVisible(activity.fingerprintLayout);
                                try {
                                    if (fingerprintVisible) {
                                        YoYo.with(Techniques.Swing).duration(500L).playOn(activity.fingerprintLayout);
                                    } else {
                                        YoYo.with(Techniques.Swing).duration(500L).playOn(activity.patternView);
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            // Exactly the third wrong pattern shows the forgot panel.
                            if (++failedAttempts == 3) {
                                activity.forgotPasswordView.showYourself();
                            }

                            LockEvents.notifyWrongAttempt(activity, activity.authMethod);
                            WrongAttemptFeedback.play(UnlockState.lastPackage, WrongAttemptFeedback.DEFAULT_MODE);
                        }
                        // Clears the drawn pattern after each checked attempt, right or wrong.
                        if (activity.patternView != null) {
                            activity.patternView.clearPattern();
                        }
                    }
                });
            });
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }
    }

    /**
     * Runs its action when the splash ad finishes, at once if the window has focus, or else saves
     * it for onWindowFocusChanged.
     */
    private static class WindowFocusCallback implements ScreenAdsCallback {
        private final BaseLockActivity activity;
        private final Runnable runnable;

        private WindowFocusCallback(BaseLockActivity activity, Runnable runnable) {
            this.activity = activity;
            this.runnable = runnable;
        }

        @Override
        public void onFinished(boolean canRequestAttentionFromUser) {
            if (activity.hasWindowFocus()) {
                runnable.run();
                return;
            }
            activity.pendingWindowFocusAction = runnable;
        }
    }

}
