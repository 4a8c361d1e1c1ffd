/*
 * Watches which app is in the foreground and covers locked apps with a lock screen. The lock
 * screen is either a pattern or PIN overlay window or a separate lock activity. mainRunnable polls
 * every 100 ms through handleMainTask, onAppInfoChanged and shouldLockPackage into
 * handleAppDetected, which decides whether and how to lock; about every 4 s it runs periodicCheck
 * for permissions instead. showLockScreen, inflateView, measureScreen and addViewToWindow build
 * the overlay, and unlockScreenAnimated, hideLockScreen, removeOverlayView and
 * handleViewRemovalEnd tear it down. State lives in static flags and package fields shared with
 * other screens, and outside code drives the service through CommandBus commands and a local
 * self-lock broadcast.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.AppLockActivity;
import com.eldedex.applock.activities.BaseAfterLockActivity;
import com.eldedex.applock.activities.BaseLockActivity;
import com.eldedex.applock.activities.BaseLockAppPopupActivity;
import com.eldedex.applock.activities.ForgetPasswordMailActivity;
import com.eldedex.applock.activities.LauncherLockActivity;
import com.eldedex.applock.activities.ManageSpaceActivity;
import com.eldedex.applock.activities.PasscodeActivity;
import com.eldedex.applock.activities.PermissionOpenerActivity;
import com.eldedex.applock.engine.api.APIBroadcast;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintActivity;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintActivityLandscape;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintActivityPortrait;
import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;
import com.eldedex.applock.utils.alertdialog.YesNoLayoutView;
import com.eldedex.applock.utils.timechange.TimeChangeWorker;
import com.eldedex.applock.utils.xiaomibackground.XiaomiPermissionActivity;
import com.eldedex.applock.views.LockPatternView;
import com.eldedex.applock.views.NewPinView;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchasesError;
import com.syvano.analytics.Analytics;

import events.LockEvent;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.AccessibilityHelper;
import unnamed.AccessibilityPrompt;
import unnamed.AdUnitIds;
import unnamed.AppLogger;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.BannerAdLoader;
import unnamed.CommandBus;
import unnamed.CommonUtils;
import unnamed.ConditionalHandler;
import unnamed.ConnectionType;
import unnamed.CrashLogger;
import unnamed.DailyCheck;
import unnamed.DebugFlags;
import unnamed.DeviceUtils;
import unnamed.DimensionUtils;
import unnamed.FakeCoverHelper;
import unnamed.FeatureFlags;
import unnamed.FingerprintAuth;
import unnamed.FingerprintSession;
import unnamed.FingerprintState;
import unnamed.ForceLock;
import unnamed.ForgotPasswordViews;
import unnamed.ImageFileLoader;
import unnamed.InstallValidator;
import unnamed.IntruderCamera;
import unnamed.IntruderCameraFactory;
import unnamed.LastLockedPackage;
import unnamed.LaunchTargetProvider;
import unnamed.LocaleHelper;
import unnamed.LockAdManager;
import unnamed.LockContainerView;
import unnamed.LockEvents;
import unnamed.LockLayoutHelper;
import unnamed.LockLogTags;
import unnamed.OptionalValue;
import unnamed.OrientationWatcher;
import unnamed.OverlayPermission;
import unnamed.PackageEvents;
import unnamed.PackageListener;
import unnamed.PendingCapture;
import unnamed.PendingIntents;
import unnamed.PermissionCallback;
import unnamed.PermissionReminder;
import unnamed.PermissionResultHandler;
import unnamed.PopupInterstitialTracker;
import unnamed.PrefKeys;
import unnamed.PremiumState;
import unnamed.PurchaseListener;
import unnamed.RecentUnlocks;
import unnamed.SettingsManager;
import unnamed.SuggestionsCounter;
import unnamed.ThemeColors;
import unnamed.TrustedDeviceMonitor;
import unnamed.UnlockAnimations;
import unnamed.UnlockMethod;
import unnamed.UnlockSound;
import unnamed.UnlockStats;
import unnamed.UnlockTimeTracker;
import unnamed.UsageAccess;
import unnamed.VersionListener;
import unnamed.ViewAttachHelper;
import unnamed.WindowHelper;

/**
 * Bound and started service whose listener callbacks come from trusted-device monitors, package
 * events, purchase and premium state, and theme changes; most of them end in a relock, an unlock
 * or a layout reset.
 */
public class LockService extends Service implements LockEvents.Listener, PackageListener, PurchaseListener,
        VersionListener, ThemeColors.ThemeListener {
    /**
     * Dimension resource added to the left and right margins of the lock content in landscape only
     * (see the doOnLayout step in inflateView).
     */
    public static final int sideInsetDimen = R.dimen._9sdp;
    // Set while the service is being destroyed; consumed by the destroy receiver.
    public static volatile boolean serviceDestroying = false;
    /**
     * Filled from PowerManager.isInteractive in initLockStates. isUnlockSessionValid and
     * unregisterServiceReceiver read it; the destroy broadcast is only sent while it is true.
     */
    public static volatile boolean screenInteractive = false;
    public static boolean overlayRestorable = true;
    // Set when an overlay or usage access permission notification is shown.
    public static boolean permissionNotificationShown = false;
    /**
     * Set when the install or license check fails in onStartCommand or handleMainTask. While it is
     * true the destroy receiver does not restart the service, and isStopping reports it.
     */
    public static boolean stopRequested = false;
    // Home app's package name.
    public static String homePackage = "";
    /**
     * Package of the activity that resolves the overlay permission action (or general settings
     * when that flag is off), found in the background by lookupPackageSettings; empty until that
     * finishes. isLockNeeded and handleAppDetected compare against it and settingsPackage.
     */
    public static String overlaySettingsPackage = "";
    public static String settingsPackage = "";
    // Package name of the application currently handled by the lock screen.
    public static String currentPackage = "";
    /**
     * One Glide request manager for the whole class. It is created lazily under the
     * LockService.class monitor, in onCreate or getGlideRequestManager, and set back to null in
     * onDestroy so a later instance makes its own.
     */
    public static volatile RequestManager requestManager = null;
    // Package name of the uninstall dialog.
    public static String uninstallPackage = "";
    // Whether the overlay view is added to the window manager.
    public static volatile boolean overlayAttached = false;
    // Whether the lock screen is visible.
    public static volatile boolean lockScreenVisible = false;
    // lockScreenVisible, under the name the overlay's touch listener (TouchInterceptor) reads.
    public static volatile boolean lockScreenShowing = false;
    /**
     * Records, per package, when its lock ended; onDeviceLocked and onAppInfoChanged (home seen
     * while locked) write it, and startLockActivity only proceeds when shouldLock accepts the
     * current timer value.
     */
    public static final UnlockTimeTracker unlockTimer = new UnlockTimeTracker();
    /**
     * periodicCheck overwrites this with whether overlay drawing is granted. shouldShowOverlay,
     * the permissionNotificationShown rule in handleAppDetected and the foreground query in
     * handleMainTask all read it.
     */
    public static boolean keyguardLocked = true;
    // Set when the configuration has changed; the lock view is recreated on the next inflation.
    public static boolean configChanged = false;
    // Set when a layout reset is requested; the lock view is recreated on the next inflation.
    public static boolean layoutResetRequested = false;
    // The app unlocked last and when (see UnlockStats.onUnlocked).
    public static volatile String lastUnlockedPackage = "";
    /**
     * Zero means no unlock has been recorded, which makes isUnlockSessionValid false whatever the
     * screen state.
     */
    public static volatile long lastUnlockTime = 0L;
    // Set by a screen of the app that sends the user to a system screen (a permission request):
    // the next lock the service would show is skipped, once.
    public static volatile boolean suppressNextLock = false;
    /**
     * Fetched lazily by getLazyWindowManager and set to null on a configuration change so the next
     * use gets one for the new configuration.
     */
    public WindowManager windowManager;
    /**
     * Root of the inflated lock layout. Its tag holds the layout key (1000 pattern, 1001 PIN) that
     * inflateView compares to decide whether the view can be reused; assign it through
     * setOverlayContainer so floatingView stays in step.
     */
    public ViewGroup overlayContainer;
    public YesNoLayoutView forgotPasswordView;
    /**
     * Temporary full-screen, non-touchable window that measureScreen adds to read the visible
     * display frame into contentRect; set back to null once measured.
     */
    public View probeView;
    public NewPinView pinView;
    public LockPatternView patternView;
    public TextView fingerprintText;
    // The same views under the names the overlay's second set of listeners read (assigned together).
    public TextView titleView;
    public ImageView iconView;
    public ViewGroup passwordContainer;
    public ViewGroup fingerprintContainer;
    public ViewGroup floatingView;
    public TextView appNameView;
    public ImageView appIconView;
    public ImageView fingerprintIcon;
    public ViewGroup fingerprintLayout;
    public ViewGroup suggestionsButton;
    public TextView suggestionsCount;
    public ViewGroup appInfoLayout;
    public ViewGroup appInfoContainer;
    public FrameLayout adContainer;
    /**
     * Handle to the YoYo unlock animation started in removeOverlayView; isAnimationRunning reads
     * it and addViewToWindow stops it when the overlay is shown again.
     */
    public YoYo.YoYoString animationString;
    public LayoutInflater layoutInflater;
    /**
     * Theme-wrapped async inflater made by getViewInflater. consumeConfigChange and
     * consumeLayoutReset null it so the next inflation picks up new resources and theme.
     */
    public AsyncLayoutInflater viewInflater;
    /**
     * wifiMonitor and bluetoothMonitor are created in onCreate with this service as listener.
     * trustedDeviceMonitor holds the monitor whose lock status change caused the last lock; the
     * unlock path confirms it and a cancelled lock cancels it, then it is cleared.
     */
    public TrustedDeviceMonitor wifiMonitor;
    public TrustedDeviceMonitor bluetoothMonitor;
    public TrustedDeviceMonitor trustedDeviceMonitor;
    /**
     * Created in onCreate. Its callback unlocks the overlay without a state change when a view is
     * attached and no unlock is already running; inflateView attaches the new container to it.
     */
    @Nullable
    public LockEngine lockEngine;
    public FingerprintSession fingerprintSession;
    public IntruderCamera intruderCapture;
    /**
     * Cancelled by hideLockScreen only when the lock closes without a state change.
     */
    public CancellationSignal cancellationSignal;
    public OrientationWatcher orientationListener;
    /**
     * Runner for mainRunnable at a 100 ms period, made by ensureMainRunnable and started by
     * onStartCommand; it also starts and recreates lock activities.
     */
    public DelayedRunner mainThread;
    /**
     * Both layout params are cached and set to null on a configuration change;
     * getOverlayLayoutParams also rebuilds overlayLayoutParams when its width or height is zero.
     */
    public WindowManager.LayoutParams probeLayoutParams;
    public WindowManager.LayoutParams overlayLayoutParams;
    /**
     * Holds an intruder capture that was still running when the lock closed, so that a new capture
     * request runs it first.
     */
    public final PendingCapture pendingCapture = new PendingCapture();
    /**
     * Every mainRunnable tick holds this lock, so ticks never overlap with each other or with
     * other code that takes getRunLock.
     */
    public final ReentrantLock runLock = new ReentrantLock();
    /**
     * True until buildForegroundNotification has made its one pass deleting old notification
     * channels; compareAndSet ensures a single pass even if called concurrently.
     */
    public final AtomicBoolean channelCleanupPending = new AtomicBoolean(true);
    public final IBinder binder = new LockBinder();
    public final Object monitor = new Object();
    public final AtomicBoolean lockPending = new AtomicBoolean(false);
    /**
     * Counts, in steps of 4000, the periodic checks that found overlay permission missing while
     * its notification was hidden; at 60000 (15 checks) the notification is shown again. It is
     * reset to 0 once the permission is granted.
     */
    public final AtomicInteger elapsedMs = new AtomicInteger(0);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Main-thread handler built with isLockVisibleFlag as its condition. inflateView and
     * showLockScreen post their steps here, and hideLockScreen drops every pending post from it.
     */
    public final Handler uiHandler = new ConditionalHandler(Looper.getMainLooper(), LockService::isLockVisibleFlag);
    /**
     * contentRect is the visible frame read from the probe view, screenRect the real display size,
     * totalRect a scratch copy used to detect a size change; all three are in pixels.
     */
    public final Rect contentRect = new Rect();
    public final Rect screenRect = new Rect();
    public final Rect totalRect = new Rect();
    public final DisplayMetrics displayMetrics = new DisplayMetrics();
    // State of the fingerprint hardware, used to set up the fingerprint views.
    public FingerprintState fingerprintState = FingerprintState.NOT_INITIALIZED;
    /**
     * Set when fingerprint initialization had to wait because the device was locked; the runnable
     * calls initializeFingerprint again.
     */
    public Runnable pendingFingerprintInit = null;
    /**
     * How the current lock was opened. hideLockScreen sends it once as an analytics event and then
     * resets it to NOT_INITIALIZED.
     */
    public UnlockMethod unlockReason = UnlockMethod.NOT_INITIALIZED;
    /**
     * Set to the force flag by buildForegroundNotification. A non-forced build only runs while it
     * is false, so after a forced start showForegroundNotification does nothing until
     * periodicCheck clears it on API 26.
     */
    public boolean foregroundActive = false;
    public final BroadcastReceiver serviceDestroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Restart the service if it is destroyed without a stop request.
            if (serviceDestroying && !stopRequested && !AppSettings.isMasterLockDisabled()) {
                // Restarts with the application context, since this service instance is already
                // being destroyed.
                ServiceController.startLockService(LockService.this.getApplicationContext(), true);
            }
            // The receiver serves one destroy broadcast per registration: it clears the flag and
            // unregisters itself, and registerServiceDestroyReceiver registers it again in the
            // next onCreate.
            serviceDestroying = false;
            context.unregisterReceiver(this);
        }
    };
    /**
     * Last non-empty foreground package, written by onAppInfoChanged and by periodicCheck;
     * periodicCheck compares it with overlayPermissionPackage to show the permission notification
     * while the user is on that screen.
     */
    public String lastDetectedPackage = "";
    /**
     * Class name of this app's own activity last matched in shouldLockPackage, so repeated reports
     * of the same activity are handled only once; isOwnActivity clears it on a miss.
     */
    public String lastMatchedPackage = "";
    // Class name of the last detected activity.
    public String lastForegroundPackage = "";
    /**
     * The package treated as already handled, which shouldLockPackage and handleAppDetected skip.
     * The marker "empty" matches no real package, so the next detection is handled;
     * resetPackageState sets it to "". Write it through setLastPackageName so unlockToken stays in
     * step.
     */
    public String lastPackageName = "";
    // lastPackageName, under the name the overlay's second set of listeners reads.
    public String unlockToken = "";
    /**
     * Cleared by resetPackageState and passed to the removal log in inflateView.
     */
    public String protectedPackage = "";
    /**
     * Package whose overlay lock is pending or showing. hideLockScreen takes and clears it to
     * report which lock closed; onDeviceLocked and onAppInfoChanged record it in unlockTimer.
     */
    public String pendingLockPackage = "";
    /**
     * Tracks a popup interstitial shown over a locked app; begin, onTargetResumed and end decide
     * when the lock cycles and when lastPackageName is reset.
     */
    public final PopupInterstitialTracker popupTracker = new PopupInterstitialTracker();
    /**
     * Package of the overlay permission screen for this app, resolved only when
     * overlaySettingsTracking is on; empty otherwise.
     */
    public String overlayPermissionPackage = "";
    public String appDetailsPackage = "";
    public String appDetailsClass = "";
    public String uninstallClass = "";
    /**
     * Cleared at the end of each overlay removal unless a configuration change is in progress.
     */
    public boolean layoutReady = false;
    /**
     * Set while an unlock or hide is running so a second unlock is not started. It is cleared at
     * the end of handleViewRemovalEnd, when the removal animation is cancelled, and when
     * inflateView's final callback runs.
     */
    public boolean unlockInProgress = false;
    public boolean usingPatternLock = false;
    /**
     * The changeState of the last overlay removal. restoreOverlayIfNeeded passes it back to
     * hideLockScreen; setRestoreOnRemove keeps suppressTouch equal to it.
     */
    public boolean restoreOnRemove = false;
    // restoreOnRemove, under the name the overlay's touch listener (TouchInterceptor) reads.
    public boolean suppressTouch = false;
    // Set once onDestroy has begun; the overlay's input listeners then take no more input.
    public volatile boolean destroyed = false;
    public boolean needsRelock = false;
    public boolean resetPatternRequested = false;
    /**
     * Last seen usage-access state. It starts true so a permission found missing on the first
     * periodic check counts as a change and shows the usage notification.
     */
    public boolean accessibilityEnabled = true;
    /**
     * Each flag mirrors one ongoing notification: usage access (id 1101), overlay permission (id
     * 1100) and the booster warning (id 1103). While either permission flag is set, handleMainTask
     * stops polling the foreground app.
     */
    public boolean usageNotificationShown = false;
    public boolean overlayNotificationShown = false;
    public boolean boosterNotificationShown = false;
    /**
     * True while the permission prompt from requestPermissionAction is on screen, so a second
     * prompt is not opened; both prompt callbacks clear it.
     */
    public boolean lockRequested = false;
    /**
     * When true, ensurePermissions asks for nothing; isOwnActivity clears it once this app's own
     * activity is matched.
     */
    public boolean suppressNextCheck = false;
    /**
     * API 26 only: true while usage access is missing; when it is granted again, periodicCheck
     * rebuilds the foreground notification once.
     */
    public boolean pendingOverlayCheck = false;
    // Set while a configuration change is being handled.
    public boolean configurationChanging = false;
    public int pendingAttempts = 0;
    public int attemptCount = 0;
    public boolean unlockDelayed = false;
    /**
     * False until the first periodicCheck completes, so the overlay permission notification is
     * shown on the first check without waiting 60 s.
     */
    public boolean periodicCheckRan = false;
    /**
     * The periodic branch of mainRunnable: permission and notification checks, then hiding an
     * overlay that stayed attached after its lock ended.
     */
    public final Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            runPeriodicCheck(LockService.this);
            restoreOverlayFor(LockService.this);
        }
    };
    /**
     * Latched true once isDeviceLocked sees the keyguard unlocked; from then on isDeviceLocked
     * returns false without asking the keyguard until setWaitingForUnlock clears it.
     * initLockStates seeds it at creation.
     */
    public boolean waitingForUnlock = false;
    // Runs every 100 ms; the periodic check runs once the elapsed time exceeds 4000 ms.
    public final Runnable mainRunnable = new Runnable() {
        // Milliseconds since the last periodic check, counted only by this runnable and only under
        // runLock.
        public int elapsed = 0;

        @Override
        public void run() {
            getRunLock(LockService.this).lock();
            try {
                // elapsed is set to 0 and then raised to 100 in the same tick, so after the first
                // cycle the periodic branch runs on every 41st tick (elapsed 4100), about 4.1 s
                // apart. That tick skips the foreground poll.
                if (elapsed > 4000) {
                    getLockRunnable(LockService.this).run();
                    elapsed = 0;
                } else {
                    runMainTask(LockService.this);
                }
                elapsed += 100;
            } finally {
                getRunLock(LockService.this).unlock();
            }
        }
    };
    public boolean forgotPasswordShown = false;
    public final BroadcastReceiver selfLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.eldedex.applock.ACTION_SELF_LOCK": {
                        // The package comes from lockPackage or broadcastSelfLock; a missing extra
                        // is treated as empty.
                        String packageName = intent.getStringExtra("com.eldedex.applock.SELF_LOCK_PACKAGE_NAME");
                        if (packageName == null) packageName = "";
                        // An empty package name locks this application.
                        if (TextUtils.isEmpty(packageName)) {
                            packageName = "com.eldedex.applock";
                        } else if (packageName.equals("com.eldedex.applock.RESET_LAST_PACKAGE")) {
                            // The reset marker clears lastPackageName to "empty" and detects the
                            // marker itself as the package; no app has that name, so
                            // currentPackage becomes "empty" and the next real detection is not
                            // skipped as a repeat.
                            assignLastPackage(LockService.this, "empty");
                            packageName = "empty";
                        }

                        final ForegroundPackageHelper.AppInfo application = new ForegroundPackageHelper.AppInfo(packageName, "");

                        // explicitLock true makes handleAppDetected lock whatever its usual rules
                        // say; popup windows are not allowed, so the overlay path also starts the
                        // fingerprint activity.
                        handleAppInfo(LockService.this, application, true, false);
                        break;
                    }
                }
            }
        }
    };
    public final CommandBus commandBus;
    public final BroadcastReceiver screenReceiver;
    public boolean created;
    public final Handler threadHandler;

    public LockService() {
        LockService service = this;
        // Each command name maps to one handler. Handlers that need data read it from
        // commandBus.getPayload while the command is delivered (onLockFromActivity and the popup
        // interstitial pair).
        commandBus = new CommandBus(this).on("COMMAND_ACTIVATE_FINGERPRINT", () -> {
            service.initializeFingerprintIfNecessary();
        }).on("COMMAND_CANCEL_FINGERPRINT", () -> {
            service.cancelFingerprint();
        }).on("COMMAND_LOCK_FROM_ACTIVITY", () -> {
            service.onLockFromActivity();
        }).on("COMMAND_REMOVE_LOCK_SCREEN", () -> {
            service.stopFingerprintLock();
        }).on("COMMAND_REMOVE_LOCK_SCREEN_NO_ANIMATE", () -> {
            service.unlockWithoutAnimation();
        }).on("COMMAND_CLEAR_LOCKED_SCREEN_INFO", () -> {
            service.resetPackageState();
        }).on("COMMAND_UNLOCK_SYSTEM_LOCK_COMPONENT", () -> {
            service.unlockSystemComponent();
        }).on("COMMAND_RESET_SYSTEM_LOCK_COMPONENT", () -> {
            service.resetSystemLockComponent();
        }).on("COMMAND_REMOVE_LOCK_WITH_ALPHA_TRANSITION", () -> {
            service.removeLockWithAlpha();
        }).on("COMMAND_BEGIN_LOCK_POPUP_INTERSTITIAL_TRANSITION", () -> {
            service.handlePopupInterstitial();
        }).on("COMMAND_END_LOCK_POPUP_INTERSTITIAL_TRANSITION", () -> {
            service.onPopupInterstitialEnded();
        });
        screenReceiver = new ScreenEventReceiver(this);
        created = false;

        // The thread serves as the delivery thread of the screen receiver and as the place
        // initializeFingerprint moves to when called on the main thread; onDestroy quits its
        // looper.
        final HandlerThread hdlTemp = new HandlerThread("AppLocker-screen-tracker");
        hdlTemp.start();

        threadHandler = new Handler(hdlTemp.getLooper());
    }

    public static boolean setAnimationActive(LockService sv, boolean animationActive) {
        sv.usingPatternLock = animationActive;
        return animationActive;
    }

    public static String getLastPackageName(LockService sv) {
        return sv.lastPackageName;
    }

    public static void runMainTask(LockService sv) {
        sv.handleMainTask();
    }

    public static boolean isServiceOnMainThread(LockService sv) {
        return sv.isOnMainThread();
    }

    public static void runForgetPasswordFlow(LockService sv) {
        sv.openForgetPasswordActivity();
    }

    public static void runShowLockScreen(LockService sv) {
        sv.showLockScreen();
    }

    public static void runPasscodeScreen(LockService sv, String reason) {
        sv.showPasscodeInternal(reason);
    }

    public static boolean isAnimationRunningFor(LockService sv) {
        return sv.isAnimationRunning();
    }

    /**
     * Runs the action inline when already on the main looper, else hands it to DelayedRunner.post.
     */
    private void runOnMainThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
            return;
        }
        DelayedRunner.post(runnable);
    }

    public static Handler getUiHandler(LockService sv) {
        return sv.uiHandler;
    }

    public static void removeOverlayViewFrom(LockService service, View view, boolean restore, boolean fade) {
        service.removeOverlayView(view, restore, fade);
    }

    // Makes the service lock this application through the self lock broadcast.
    public static void broadcastSelfLock(Context context) {
        // Unlike lockPackage, no clear command is sent first, so an app already recorded in
        // currentPackage stops at handleAppDetected's early check.
        if (context == null) return;

        sendSelfLockBroadcast(context, context.getPackageName(), false);
    }

    /**
     * Asks the running service to lock the app now, as an explicit lock. With {@code force} the
     * lock also applies where the usual rules would skip it, until the next unlock (ForceLock).
     */
    public static void showLock(Context context, String packageName, boolean force) {
        lockPackage(context, packageName, force);
    }

    public static void lockPackage(Context context, String packageName, boolean force) {
        // Does nothing for a null context or an empty package. With force, ForceLock is requested
        // before the broadcast so the explicit lock also applies to this app when its self-lock
        // rules would skip it.
        if (context == null || TextUtils.isEmpty(packageName)) return;

        if (force) {
            ForceLock.request();
        }
        sendSelfLockBroadcast(context, packageName, true);
    }

    /**
     * Whether the last unlock still holds: the screen stayed on and the keyguard has not locked
     * since.
     */
    public static boolean isUnlockSessionValid(Context context) {
        // Example: an unlock time of 0 gives false at once; a recorded unlock gives true only
        // while the screen is interactive and the keyguard is not locked.
        return lastUnlockTime > 0 && screenInteractive && !isKeyguardLocked(context);
    }

    public static YesNoLayoutView getForgotPasswordView(LockService sv) {
        return sv.forgotPasswordView;
    }

    public static ImageView getAppIconView(LockService sv) {
        return sv.appIconView;
    }

    public static void assignLastPackage(LockService sv, String packageName) {
        sv.setLastPackageName(packageName);
    }

    public static void runPeriodicCheck(LockService sv) {
        sv.periodicCheck();
    }

    public static ViewGroup getAppInfoLayoutFor(LockService sv) {
        return sv.appInfoLayout;
    }

    public static void restoreOverlayFor(LockService sv) {
        sv.restoreOverlayIfNeeded();
    }

    public static ViewGroup getFingerprintLayout(LockService sv) {
        return sv.fingerprintLayout;
    }

    /**
     * Pattern settings come from preferences each time: hidden trail defaults to off, vibration to
     * on. A null pattern view (PIN layout) is skipped.
     */
    private void applyPatternSettings() {
        LockPatternView view = patternView;
        if (view != null) {
            view.setInStealthMode(AppPrefs.getBoolean("hide_pattern", false));
            patternView.setTactileFeedbackEnabled(AppPrefs.getBoolean("pattern_vibration", true));
        }
    }

    public static boolean isOverlayAllowed() {
        return shouldShowOverlay();
    }

    public static LockPatternView getPatternView(LockService sv) {
        return sv.patternView;
    }

    public static boolean isLockVisibleNow() {
        return lockScreenVisible;
    }

    public static NewPinView getPinView(LockService sv) {
        return sv.pinView;
    }

    /**
     * Writes both visibility fields together, since the overlay's touch listener reads
     * lockScreenShowing and the rest of the service reads lockScreenVisible.
     */
    public static boolean setLockVisible(boolean lockScreenVisible) {
        LockService.lockScreenVisible = lockScreenVisible;
        lockScreenShowing = LockService.lockScreenVisible;
        return lockScreenVisible;
    }

    public static RequestManager getRequestManagerFor(LockService sv) {
        return sv.getGlideRequestManager();
    }

    public static boolean isDeviceLocked(Context context) {
        return isKeyguardLocked(context);
    }

    /**
     * Any failure to reach KeyguardManager reads as unlocked, as does a null context.
     */
    public static boolean isKeyguardLocked(Context context) {
        if (context == null) return false;

        try {
            return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
        } catch (Exception e) {
            return false;
        }
    }

    public static void resetPackageStateFor(LockService sv) {
        sv.resetPackageState();
    }

    public static void handleAppInfo(LockService sv, ForegroundPackageHelper.AppInfo appInfo, boolean explicitLock, boolean popupWindowsAllowed) {
        sv.handleAppDetected(appInfo, explicitLock, popupWindowsAllowed);
    }

    /**
     * A non-interactive screen counts as the device locking, but only when
     * overlayPermissionSupported is on; otherwise, and when PowerManager fails, the answer is
     * false.
     */
    private boolean isDeviceLocking() {
        if (FeatureFlags.overlayPermissionSupported) {
            boolean interactive;
            try {
                interactive = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive();
            } catch (Exception e) {
                return false;
            }
            return !interactive;
        }
        return false;
    }

    private void showBannerAd() {
        logLockMessage("showBannerAd called.");
        BannerAdLoader.show(this, adContainer, appIconView, appNameView);
    }

    public static Handler getMainHandler(LockService sv) {
        return sv.mainHandler;
    }

    public static boolean setNeedsRelockFlag(LockService sv, boolean needsRelockFlag) {
        sv.needsRelock = needsRelockFlag;
        return needsRelockFlag;
    }

    public static String getProtectedPackage(LockService sv) {
        return sv.protectedPackage;
    }

    public static boolean isWaitingForUnlock(LockService sv) {
        return sv.waitingForUnlock;
    }

    public static String setProtectedPackage(LockService sv, String packageName) {
        sv.protectedPackage = packageName;
        return packageName;
    }

    public static boolean setWaitingForUnlock(LockService sv, boolean waitingForUnlock) {
        sv.waitingForUnlock = waitingForUnlock;
        return waitingForUnlock;
    }

    public static boolean isOverlayViewActive(LockService sv) {
        return sv.hasOverlayView();
    }

    public static Runnable getPendingFingerprintInit(LockService sv) {
        return sv.pendingFingerprintInit;
    }

    public static FingerprintState getFingerprintStateFor(LockService sv) {
        return sv.computeFingerprintState();
    }

    public static Runnable setPendingFingerprintInit(LockService sv, Runnable runnable) {
        sv.pendingFingerprintInit = runnable;
        return runnable;
    }

    public static void runRestartMainThread(LockService sv) {
        sv.restartMainThread();
    }

    public static boolean isLockVisibleFlag() {
        return lockScreenVisible;
    }

    public static void logThrough(LockService sv, String message) {
        sv.logLockMessage(message);
    }

    /**
     * The clear command is sent ahead of the broadcast; once handled it empties currentPackage and
     * lastPackageName, on which handleAppDetected would otherwise stop early. The broadcast is
     * local, so only receivers registered in this process get it.
     */
    public static void sendSelfLockBroadcast(Context context, String thisPackage, boolean resetLockedWindowInfo) {
        if (context == null) {
            return;
        }

        // First clear the locked screen info if necessary.
        if (resetLockedWindowInfo) {
            CommandBus.send(context, "COMMAND_CLEAR_LOCKED_SCREEN_INFO");
        }

        final Intent intent = new Intent("com.eldedex.applock.ACTION_SELF_LOCK")
                .setPackage(context.getPackageName())
                .putExtra("com.eldedex.applock.SELF_LOCK_PACKAGE_NAME", thisPackage);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static ViewGroup getOverlayContainer(LockService sv) {
        return sv.overlayContainer;
    }

    /**
     * Also true between a configuration change and the next consumeConfigChange, so callers treat
     * the lock as up while the layout is being rebuilt.
     */
    public static boolean isLockScreenActive() {
        return lockScreenVisible || configChanged;
    }

    /**
     * Keeps floatingView pointing at the same container for the overlay's second set of listeners.
     */
    public static ViewGroup setOverlayContainer(LockService sv, ViewGroup overlay) {
        sv.overlayContainer = overlay;
        sv.floatingView = sv.overlayContainer;
        return overlay;
    }

    public static ReentrantLock getRunLock(LockService sv) {
        return sv.runLock;
    }

    public static boolean isThrottleElapsed(long time) {
        return unlockTimer.shouldLock(time);
    }

    public static boolean isServiceRunning(Context context) {
        return FeatureFlags.isServiceRunning(context, LockService.class);
    }

    public static boolean isRunning(Context context) {
        return isServiceRunning(context);
    }

    /** Whether the service was asked to stop (or stopped itself). */
    public static boolean isStopping() {
        return stopRequested;
    }

    public static boolean shouldRestoreOnRemove(LockService sv) {
        return sv.restoreOnRemove;
    }

    public static boolean setRestoreOnRemove(LockService sv, boolean restoreOnRemove) {
        sv.restoreOnRemove = restoreOnRemove;
        sv.suppressTouch = sv.restoreOnRemove;
        return restoreOnRemove;
    }

    /**
     * Overlay mode holds when the debug flag forces it or periodicCheck last found overlay drawing
     * granted.
     */
    public static boolean shouldShowOverlay() {
        return DebugFlags.forceOverlay || keyguardLocked;
    }

    public static void logRemoveView(LockService sv, String from, String currentPackageName, String selectedPackage) {
        sv.logRemoveCall(from, currentPackageName, selectedPackage);
    }

    public static boolean hasOverlayPermission(Context context) {
        return DebugFlags.forceOverlay || OverlayPermission.canDrawOverlays(context);
    }

    public static void runHideLockScreen(LockService sv, boolean changeState, boolean animationEnabled) {
        sv.hideLockScreen(changeState, animationEnabled);
    }

    public static void handleViewRemovalFor(LockService sv, View view, boolean changeState) {
        sv.handleViewRemovalEnd(view, changeState);
    }

    public static boolean isOverlayAttachedStatic() {
        return overlayAttached;
    }

    public static void stopMainRunnableFor(LockService sv) {
        sv.stopMainRunnable();
    }

    /**
     * AppSettings.shouldShowAds is read off the main thread, while ad views are touched only
     * inside uiHandler posts. Banner mode shows a banner; otherwise a ready native ad is shown at
     * once, else one is loaded into the same views.
     */
    private void loadAds() {
        logLockMessage("loadAds: Running post 11");
        LockService service = this;
        CommonUtils.runInBackground(() -> {
            if (AppSettings.shouldShowAds(service)) {
                service.logLockMessage("loadAds: Called.");
                LockAdManager.loadAds(service, service.overlayContainer);
                if (AppClass.canShowAds(service) && !SettingsManager.isInterstitialVisible() && !SettingsManager.isTransitioning()) {
                    AppClass application = (AppClass) service.getApplication();
                    boolean bannerMode = application.isBannerAdEnabled();
                    Handler handler = service.uiHandler;
                    if (bannerMode) {
                        handler.post(() -> service.showBannerAd());
                        service.logLockMessage("loadAds: post 12");
                    } else {
                        handler.post(() -> {
                            boolean ready = application.isNativeAdReady(AdUnitIds.nativeUnitId());
                            FrameLayout container = service.adContainer;
                            ImageView icon = service.appIconView;
                            if (ready) {
                                application.showNativeAd(container, icon, service.appNameView);
                                return;
                            }
                            application.loadNativeAd(container, icon, service.appNameView, true);
                        });
                    }
                }
                service.logLockMessage("loadAds: Ended.");
            }
        });
    }

    public static void runBoosterWarning(LockService sv) {
        sv.showBoosterWarning();
    }

    public static void runCancelBoosterNotification(LockService sv) {
        sv.cancelBoosterNotification();
    }

    private void logLockMessage(String message) {
        CrashLogger.log(message);
    }

    public static boolean setLockRequested(LockService sv, boolean lockRequested) {
        sv.lockRequested = lockRequested;
        return lockRequested;
    }

    public static void markLayoutReset() {
        layoutResetRequested = true;
    }

    public static void runLoadAds(LockService sv) {
        sv.loadAds();
    }

    /**
     * Needs a non-empty target equal to the package and a non-empty class equal to the resolved
     * uninstall class or the fixed installer class in the condition. Example: package "p", class
     * "C", target "p" and "C" matches; an empty target never matches.
     */
    public static boolean matchesUninstallTarget(String packageName, String className, String targetPackageName, String targetClassName) {
        return targetPackageName != null && !targetPackageName.isEmpty() && targetPackageName.equals(packageName)
                && className != null && !className.isEmpty()
                && (className.equals(targetClassName)
                || "com.android.packageinstaller.v2.ui.UninstallLaunch".equals(className));
    }

    public static boolean isUnlockInProgress(LockService sv) {
        return sv.unlockInProgress;
    }

    public static boolean setUnlockInProgress(LockService sv, boolean unlockInProgress) {
        sv.unlockInProgress = unlockInProgress;
        return unlockInProgress;
    }

    public static Runnable getLockRunnable(LockService sv) {
        return sv.lockRunnable;
    }

    public static void runStartLockActivity(LockService sv, Intent intent, boolean isOverlayRequest, boolean popupWindowsAllowed) {
        sv.startLockActivity(intent, isOverlayRequest, popupWindowsAllowed);
    }

    public static long getUnlockTimerValue() {
        return unlockTimer.now();
    }

    public static void runRefreshOverlayView(LockService sv) {
        sv.resetLockView();
    }

    public static DelayedRunner getMainThread(LockService sv) {
        return sv.mainThread;
    }

    private Analytics.Event getAnalyticsEvent(String event) {
        return Analytics.event(getApplicationContext(), event);
    }

    public static boolean setRelockFlag(LockService sv, boolean fingerprintResumed) {
        sv.resetPatternRequested = fingerprintResumed;
        return fingerprintResumed;
    }

    public static UnlockMethod getLockState(LockService sv) {
        return sv.unlockReason;
    }

    /**
     * Re-initialises the fingerprint helper each call. Unsupported hardware or the setting turned
     * off gives NOT_INITIALIZED, enrolled prints give INITIALIZED, none gives HAS_NO_FINGERPRINTS;
     * INITIALIZED_WITH_BIOMETRICS is never returned here.
     */
    private FingerprintState computeFingerprintState() {
        FingerprintAuth.init(getApplicationContext());
        if (FingerprintAuth.isSupported() && AppSettings.isFingerprintEnabled((AppClass) getApplication())) {
            if (!FingerprintAuth.hasFingerprints()) {
                return FingerprintState.HAS_NO_FINGERPRINTS;
            }
            return FingerprintState.INITIALIZED;
        }
        return FingerprintState.NOT_INITIALIZED;
    }

    public static UnlockMethod setLockState(LockService sv, UnlockMethod lockState) {
        sv.unlockReason = lockState;
        return lockState;
    }

    public static void setSuppressNextCheck(LockService sv, boolean suppressNextCheck) {
        sv.suppressNextCheck = suppressNextCheck;
    }

    public static void runUnlockScreen(LockService sv, boolean changeState) {
        sv.unlockScreenAnimated(changeState);
    }

    /**
     * Marks the passcode screen as requested, closes the overlay without counting an unlock unless
     * an unlock is already running, then opens the passcode screen for lastPackageName with the
     * given reason.
     */
    private void showPasscodeInternal(String reason) {
        BaseLockActivity.passcodeScreenRequested = true;
        DelayedRunner runner = mainThread;
        if (runner != null) {
            DelayedRunner.post(() -> SystemClock.sleep(300L));
        }
        if (!unlockInProgress) {
            unlockScreenAnimated(false);
        }
        PasscodeActivity.launchWithPackage(this, reason, lastPackageName);
    }

    public static TextView getStatusTextView(LockService sv) {
        return sv.fingerprintText;
    }

    public static WindowManager getWindowManagerFor(LockService sv) {
        return sv.getLazyWindowManager();
    }

    public static boolean isAnimationActive(LockService sv) {
        return sv.usingPatternLock;
    }

    private WindowManager getLazyWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }

        return windowManager;
    }

    /**
     * The created guard keeps a second onCreate on the same instance from registering everything
     * twice.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (created) return;

        created = true;

        // Shares one Glide manager across instances; the class monitor matches
        // getGlideRequestManager and onDestroy.
        synchronized (LockService.class) {
            if (requestManager == null) {
                requestManager = Glide.with(this);
            }
        }

        ThemeColors.register(this);

        permissionNotificationShown = false;

        // On one manufacturer's devices the service is also started through ServiceController with
        // the restart flag off.
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            Log.w("AL-LockService", "Starting service for xiaomi devices.");
            ServiceController.startLockService(getApplicationContext(), false);
        }

        Log.w("AL-LockService", "onCreate");

        // Receiver for screen on / off and user present actions.
        registerServiceReceiver();

        // Receiver that restarts the service when it is destroyed unexpectedly.
        registerServiceDestroyReceiver();

        initLockStates();

        if (orientationListener == null) {
            (orientationListener = new OrientationWatcher(getApplicationContext())).setListener(this);
            orientationListener.start();
        }

        commandBus.register();

        LockService service = this;
        // The overlay permission is read once here and passed to the engine.
        lockEngine = new LockEngine(false, OverlayPermission.canDrawOverlays(this), isPasscodeLock -> {
            if (service.hasOverlayView() && !service.unlockInProgress) {
                service.unlockScreenAnimated(false);
            }
        }, null);

        // Only creates the runner; onStartCommand starts it through resetMainTask.
        ensureMainRunnable();

        lookupPackageSettings();

        scheduleHomeLookup();

        lookupUninstallPackage();

        wifiMonitor = TrustedDeviceMonitor.create(getApplication(), ConnectionType.WIFI);

        bluetoothMonitor = TrustedDeviceMonitor.create(getApplication(), ConnectionType.BLUETOOTH);

        // Both monitors call back into onLockStatusChanged, which relocks the last locked package.
        wifiMonitor.addListener(0, this);
        bluetoothMonitor.addListener(0, this);

        fingerprintSession = new FingerprintSession(this);

        try {
            // Unregistering first makes the registration below idempotent; the exception just
            // means it was not registered.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(selfLockReceiver);
        } catch (IllegalArgumentException ignored) {
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(selfLockReceiver, new IntentFilter("com.eldedex.applock.ACTION_SELF_LOCK"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The foreground notification is built before anything else; when that fails the service
        // stops and asks not to be restarted.
        if (InstallValidator.isValid(getApplicationContext()) && FeatureFlags.isLicenseApproved()) {
            // The service must be running as foreground.
            if (!buildForegroundNotification(true)) {
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }

            if (intent != null && intent.getAction() != null) {
                // The restart action only restarts the runner thread and skips the start
                // bookkeeping below.
                if (intent.getAction().equals("com.eldedex.applock.ACTION_RESTART_THREADS")) {
                    restartMainThread();
                    return START_STICKY;
                }
                // Any other start, including a null intent from a sticky restart, starts the
                // polling runner.
                resetMainTask();
            } else {
                resetMainTask();
            }

            Log.w("AL-LockService", "onStartCommand called.");

            AppSettings.onServiceStarted();

            return START_STICKY;
        }

        // Install or license check failed: stopRequested makes the destroy receiver skip its
        // restart, and the foreground notification is still built before stopping.
        stopRequested = true;

        buildForegroundNotification(true);

        stopForeground(true);

        stopSelf();

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Frees cached images when the app's task is swiped away; the service itself keeps
        // running.
        Glide.get(this).clearMemory();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so strings resolve in the app's chosen locale.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onDestroy() {

        // Ad views and the settings manager let go of the container before the rest of teardown.
        LockAdManager.destroy(overlayContainer);

        Log.w("AL-LockService", "Destroying lock service...");
        SettingsManager.onOverlayRemoved(overlayContainer);

        // Both flags are set before unregisterServiceReceiver sends the destroy broadcast, so the
        // destroy receiver sees serviceDestroying and can restart the service, and input listeners
        // stop taking input.
        serviceDestroying = true;
        destroyed = true;

        stopMainRunnable();

        releaseResources();

        unregisterServiceReceiver();
        commandBus.unregister();

        OrientationWatcher watcher = orientationListener;
        if (watcher != null) {
            watcher.stop();
        }
        ThemeColors.unregister(this);

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(selfLockReceiver);
        } catch (Exception ignored) {
        }

        // Drops pending work on the screen-tracker thread and ends it; the handler cannot be used
        // after this.
        threadHandler.removeCallbacksAndMessages(null);
        threadHandler.getLooper().quit();

        synchronized (LockService.class) {
            requestManager = null;
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Every cached size and inflater is dropped so the next lock screen is measured and inflated
     * for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        logLockMessage("onConfigurationChanged received.");

        layoutInflater = null;
        viewInflater = null;
        windowManager = null;
        probeLayoutParams = null;
        overlayLayoutParams = null;

        // Zeroing contentRect makes measureScreen measure again, since it only skips when
        // contentRect has a size.
        contentRect.set(0, 0, 0, 0);
        screenRect.set(0, 0, 0, 0);

        // configChanged tells the next inflateView to rebuild the layout and removeOverlayView to
        // detach rather than remove views. configurationChanging keeps stopFingerprintActivity
        // from finishing the fingerprint screen while the overlay is hidden below.
        configChanged = true;
        configurationChanging = true;
        if (lockScreenVisible && hasOverlayView()) {
            logLockMessage("onConfigurationChanged: Redrawing lock screen.");
            // Captured before the hide because the posted runnable resets currentPackage before
            // detecting the package again.
            final String packageName = currentPackage;
            hideLockScreen(false, false);

            // Make the service re-enter the lock logic for the same package.
            DelayedRunner runner = mainThread;
            if (runner != null) {
                LockService sv = this;
                // Relocks the same package as an explicit lock with popups allowed, so
                // handleAppDetected reuses the running fingerprint flow instead of starting a new
                // activity.
                DelayedRunner.post(() -> {
                    sv.resetPackageState();
                    SettingsManager.prepareRemoval();
                    sv.handleAppDetected(new ForegroundPackageHelper.AppInfo(packageName, ""), true, true);
                });
            }
        } else {
            logLockMessage("onConfigurationChanged: Configuration was changed while lock screen was not visible.");
        }

        configurationChanging = false;
    }

    @Override
    public void onLockStatusChanged(TrustedDeviceMonitor monitor) {
        trustedDeviceMonitor = monitor;
        monitor.onLockShown();
        handleAppDetected(new ForegroundPackageHelper.AppInfo(LastLockedPackage.value, ""), true, false);
    }

    @Override
    public void onNetworkLockStatusChanged(TrustedDeviceMonitor monitor) {
    }

    @Override
    public void onDeviceLocked(boolean notify) {
        // Records the moment the device locked against the pending package, then asks the
        // application to close its lock screens.
        unlockTimer.record(pendingLockPackage, System.currentTimeMillis());

        if (getApplication() instanceof AppClass) {
            ((AppClass) getApplication()).finishLockScreens(true, true, false);
        }

        // Fingerprint listening is cancelled only while an overlay is attached, when the notify
        // flag is false or the debug flag says so, and only if the current package is not locked.
        if (hasOverlayView() && (DebugFlags.cancelOnAnyLock || !notify)) {
            LockService service = this;
            DelayedRunner.post(() -> {
                if (!AppSettings.isLocked(currentPackage)) {
                    FingerprintAuth.cancel(service, LockService.class, null);
                }
            });
        }
    }

    public final void logRemoveView(String from, String currentPackageName, LockEvent event) {
        // The event argument is ignored; the default log tag is logged as the selected package.
        logRemoveCall(from, currentPackageName, LockLogTags.DEFAULT_SOURCE);
    }

    public final void logRemoveCall(String from, String currentPackageName, String selectedPackage) {
        final String message = "Remove view called from " + from + ", packageName: " + currentPackageName + ", lastLaunched: " + selectedPackage;
        final String crashLogAction = "Remove view called from " + from;
        Log.i("AL-LockService", message);
        CrashLogger.log(crashLogAction);
    }

    public final void setupForgotPasswordLink() {
        // Looked up in the current overlay container, so it applies to whichever layout was just
        // inflated; a layout without the link is left alone.
        final TextView forgotPasswordView = overlayContainer.findViewById(R.id.pattern_forget_pattern_text);

        if (forgotPasswordView != null) {
            final String lockType = AppSettings.getLockType();
            final int textRes = lockType.equals("pattern_lock")
                    ? R.string.alp_42447968_cmd_forgot_pattern
                    : R.string.alp_42447968_cmd_forgot_pin;
            DimensionUtils.setVisibility(forgotPasswordView, View.VISIBLE);
            forgotPasswordView.setEnabled(true);
            forgotPasswordView.setText(textRes);
            forgotPasswordView.setOnClickListener(new ForgotPasswordClickListener(this, lockType, forgotPasswordView, textRes));
        }
    }

    /**
     * Animated removal that counts no unlock. lastPackageName becomes "empty" and currentPackage
     * "", so the next detection of the same app is handled as new and locks again.
     */
    public final void removeLockWithAlpha() {
        SettingsManager.prepareRemoval();
        UnlockAnimations.beginTransition();
        removeOverlayView(overlayContainer, false, true);
        UnlockAnimations.endTransition();
        setLastPackageName("empty");
        setCurrentPackage("");
    }

    public final void handleMainTask() {
        // Polling pauses while either permission notification is shown.
        if (!overlayNotificationShown && !usageNotificationShown) {
            if (!FeatureFlags.isLicenseApproved()) {
                Log.w("AL-LockService", "handleMainRunnable: License is not approved, skipping package checking.");

                // An unapproved license stops polling and the service, and stopRequested keeps the
                // destroy receiver from restarting it.
                stopRequested = true;

                stopMainRunnable();

                stopForeground(true);
                stopSelf();

                return;
            }

            // While the device is locked, package state is cleared so the first app seen after
            // unlock counts as new and is checked again.
            if (isDeviceLocked()) {
                Log.w("AL-LockService", "handleMainRunnable: Skipping package checking, device is currently locked.");
                resetPackageState();
                return;
            }

            // The overlay result stored in keyguardLocked is passed to the foreground query; the
            // result goes through onAppInfoChanged.
            onAppInfoChanged(ForegroundPackageHelper.getForegroundApp(this, keyguardLocked));
            return;
        }

        // Skip checking while one of the permission notifications is visible.
        Log.w("AL-LockService", "handleMainRunnable: Overlay or usage stats permission notification is visible. Skipping checking. Overlay: " + overlayNotificationShown +
                ", usage: " + usageNotificationShown);
    }

    public final void resetLockView() {
        // Resets the container and the content of every lock layout inside it.
        DimensionUtils.resetAppearance(overlayContainer);
        applyToPatternLayout(overlayContainer, layout -> DimensionUtils.resetAppearance(layout.getContentView()));
    }

    public final void periodicCheck() {
        // Nothing to watch with no locked apps, so no notifications or reminders are touched.
        if (AppSettings.getLockedAppCount() <= 0) return;

        final boolean overlayGranted = OverlayPermission.canDrawOverlays(this);
        final boolean usageGranted = UsageAccess.isGranted(this);

        if (!overlayGranted && FeatureFlags.overlayPermissionSupported) {
            if (!overlayGranted) {
                if (usageGranted) {
                    // With usage access, the current app is read so the notification can be
                    // re-shown as soon as the user is on the overlay permission screen.
                    ForegroundPackageHelper.AppInfo appInfo = ForegroundPackageHelper.getForegroundApp(this, false);
                    if (!appInfo.isEmpty()) {
                        lastDetectedPackage = appInfo.getPackageName();
                    }
                }

                if (!overlayNotificationShown) {
                    elapsedMs.addAndGet(4000);
                }

                // Example: check 1 shows the notification because no check has run yet; later it
                // shows when the user is on the permission screen or after 15 checks without it
                // (15 × 4000 = 60000).
                if (!periodicCheckRan || lastDetectedPackage.equals(overlayPermissionPackage) || elapsedMs.get() >= 60000) {
                    showOverlayPermissionNotification();
                }
            } else {
                hideOverlayPermissionNotification();
                elapsedMs.set(0);
            }
        } else if (overlayGranted) {
            hideOverlayPermissionNotification();
            elapsedMs.set(0);
        }

        // The overlay result becomes the overlay-mode flag read by shouldShowOverlay and
        // handleMainTask.
        keyguardLocked = overlayGranted;

        if (FeatureFlags.usageAccessChecks) {
            // Notifications change only when the usage-access state differs from the last check,
            // so a missing permission is announced once per loss.
            if (accessibilityEnabled != usageGranted) {
                if (!usageGranted) {
                    showUsageStatsNotification();
                } else {
                    hideUsageStatsNotification();
                }
            }

            accessibilityEnabled = usageGranted;
        }

        final boolean usageGrantedNow = UsageAccess.isGranted(this);
        if (accessibilityEnabled != usageGrantedNow) {
            if (!usageGrantedNow) {
                showUsageStatsNotification();
            } else {
                hideUsageStatsNotification();
            }
        }
        accessibilityEnabled = usageGrantedNow;

        // API 26 only: when usage access comes back after being missing, foregroundActive is
        // cleared so showForegroundNotification rebuilds the notification.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            final boolean canAppMonitor = UsageAccess.isGranted(this);
            if (canAppMonitor && pendingOverlayCheck) {
                pendingOverlayCheck = false;
                foregroundActive = false;
                showForegroundNotification();
            } else {
                pendingOverlayCheck = !canAppMonitor;
            }
        }

        periodicCheckRan = true;

        // The reminder is scheduled only when no permission notification is up and none is
        // scheduled yet.
        if (!usageNotificationShown && !overlayNotificationShown && !PermissionReminder.isScheduled()) {
            PermissionReminder.schedule(this);
        }

        if (getApplication() instanceof AppClass) {
            ((AppClass) getApplication()).runPeriodicChecks();
        }
    }

    public final void resetSystemLockComponent() {
        LockService service = this;
        // Posted so the cancel runs through DelayedRunner; the monitor reference is dropped
        // afterwards either way.
        DelayedRunner.post(() -> {
            if (service.trustedDeviceMonitor != null)
                service.trustedDeviceMonitor.cancel();
            service.trustedDeviceMonitor = null;
        });
    }

    public final boolean isOwnActivity(ForegroundPackageHelper.AppInfo appInfo) {
        // Matches when the detected class equals the class of this app's own intent from
        // AccessibilityHelper, compared against "" when there is none. A match clears
        // suppressNextCheck; a miss clears lastMatchedPackage so the next match counts as changed.
        if (appInfo.getClassName().equals((String) OptionalValue.ofNullable(AccessibilityHelper.getOwnIntent(this))
                .map(Intent::getComponent).map(ComponentName::getClassName).orElse(""))) {
            suppressNextCheck = false;
            return true;
        }

        lastMatchedPackage = "";
        return false;
    }

    public final void restartMainThread() {
        // The restart is handed to the worker so the caller's thread does not wait for the runner.
        DelayedRunner.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (getMainThread(LockService.this) != null) {
                    getMainThread(LockService.this).restart();
                }
            }
        });
    }

    public final void ensurePermissions() {
        // Skipped once after suppressNextCheck is set; otherwise the prompt opens only when
        // AccessibilityHelper reports an action is needed.
        if (!suppressNextCheck && AccessibilityHelper.needsPermissionAction(this)) {
            requestPermissionAction(new PermissionResultHandler(this));
        }
    }

    public final void runAfterForgotPasswordView(boolean recreate, Runnable callback) {
        LockService service = this;
        // Runs on uiHandler, so the callback sees the forgot-password view built or reset. A reset
        // keeps the existing view; a new one is made when recreate is set or none exists, with
        // callbacks for the passcode screen and the forgot-password activity.
        uiHandler.post(() -> {
            YesNoLayoutView view;
            if (!recreate && (view = service.forgotPasswordView) != null) {
                view.reset();
            } else {
                service.forgotPasswordView = ForgotPasswordViews.create(service,
                        (ViewGroup) service.overlayContainer.findViewById(R.id.forgotPasswordLayout),
                        () -> service.showPasscodeInternal("forget_password_popup"), () -> service.openForgetPasswordActivity());
            }

            if (callback != null) {
                callback.run();
            }

            service.logLockMessage("runAfterForgotPasswordView: Running post 1.");
        });
        logLockMessage("runAfterForgotPasswordView: post 1.");
    }

    public final void hideOverlayPermissionNotification() {
        // Hiding is a no-op unless the notification is up. A reminder still waiting for a click on
        // it is reset and rescheduled, and analytics records the permission as enabled.
        if (overlayNotificationShown) {
            final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (manager != null) {
                manager.cancel(1100);
            }

            if (PermissionReminder.getOverlayState(this) == PermissionReminder.OverlayState.NOTIFICATION_OVERLAY_PENDING_CLICK) {
                PermissionReminder.setOverlayState(this, PermissionReminder.OverlayState.UNKNOWN);
                PermissionReminder.schedule(this);
            }

            overlayNotificationShown = false;

            CrashLogger.log("Overlay permission notification is hidden.");

            Analytics.setUserProperty(this, "overlay_perm_enable", Boolean.TRUE);
        }
    }

    public final void hideUsageStatsNotification() {
        // Same pattern as the overlay notification: cancel id 1101, reset and reschedule a
        // reminder waiting on it, then record usage access as enabled.
        if (usageNotificationShown) {
            final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (manager != null) {
                manager.cancel(1101);
            }

            if (PermissionReminder.getUsageState(this) == PermissionReminder.UsageState.NOTIFICATION_USAGE_STATS_PENDING_CLICK) {
                PermissionReminder.setUsageState(this, PermissionReminder.UsageState.UNKNOWN);
                PermissionReminder.schedule(this);
            }

            usageNotificationShown = false;

            CrashLogger.log("Usage stats permission notification is hidden.");

            Analytics.setUserProperty(this, "usage_access_enable", Boolean.TRUE);
        }
    }

    public final void requestPermissionAction(@Nullable PermissionCallback listener) {
        if (AccessibilityHelper.needsPermissionAction(this)) {
            // A prompt already requested is not doubled.
            if (lockRequested) {
                return;
            }

            // Only ask while the device is interactive and not locked.
            if (!isUserInteractiveNotLocked()) {
                return;
            }

            // Only opens when no prompt is visible. Both callbacks clear lockRequested; a denied
            // permission shows the booster warning and a granted one cancels it.
            if (AccessibilityPrompt.getVisibleCount() == 0) {
                lockRequested = true;
                AccessibilityPrompt.show(this, new PermissionCallback() {
                    @Override
                    public void onDismissed() {
                        setLockRequested(LockService.this, false);
                    }

                    @Override
                    public void onResult(boolean hasPermission) {
                        if (listener != null) {
                            listener.onResult(hasPermission);
                        }

                        if (!hasPermission) {
                            runBoosterWarning(LockService.this);
                        } else {
                            runCancelBoosterNotification(LockService.this);
                        }

                        setLockRequested(LockService.this, false);
                    }
                });
            }
        }
    }

    public final void cancelBoosterNotification() {
        // Cancels notification id 1103 and tells the reminder the permission is granted, only if
        // the warning was shown.
        if (boosterNotificationShown) {
            final NotificationManager notManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);

            if (notManager != null) {
                notManager.cancel(1103);
            }

            boosterNotificationShown = false;
            PermissionReminder.onBoosterPermissionGranted(this);
        }
    }

    @Override
    public void onThemeChanged() {
        LockAdManager.refresh(overlayContainer);
        if (!PremiumState.INSTANCE.isPremium() && AppClass.launchState == 0) {
            ThemeColors.resetPremiumTheme();
            ((AppClass) getApplication()).initAdManagers();
            markLayoutReset();
        }
    }

    public final void inflateView(Runnable callback) {
        final String lastLockType = AppSettings.getLockType();
        // A PIN lock with no PIN set falls back to the pattern layout, which also changes the
        // layout key below.
        final String lockType = (lastLockType.equals("pin_lock") && !AppSettings.isPinSet()) ?
                "pattern_lock" : lastLockType;

        final View experimentalView = overlayContainer;

        // The view is recreated after a configuration change, a layout reset, or when the lock type changed.
        final boolean createNewContent = consumeConfigChange() ||
                consumeLayoutReset() ||
                experimentalView == null ||
                ((Integer) experimentalView.getTag()).intValue() != getLayoutKey(lockType);
        // The two consume calls are short-circuited: when configChanged is true,
        // consumeLayoutReset is not called, so a pending layout reset survives to the next
        // inflation. Example: container tag 1000 (pattern) with lock type now PIN gives key 1001,
        // so the layout is rebuilt.
        if (createNewContent) {
            // The old container leaves the window first; forgotPasswordShown resets so the PIN
            // margin below is applied to the new layout.
            removeLockView();
            forgotPasswordShown = false;
        } else if (!DimensionUtils.isVisible(overlayContainer) || overlayContainer.getAlpha() == 0.0F) {
            DimensionUtils.show(overlayContainer);
        }

        LockService service = this;
        // Shared setup for both paths; it runs once overlayContainer holds the layout to show, and
        // its posts all go through uiHandler in order.
        Runnable setup = () -> {
            // The lock counts as visible from here, before the window is added, so uiHandler runs
            // the posts below.
            lockScreenVisible = true;
            lockScreenShowing = lockScreenVisible;
            service.resetLockView();

            View fragment = service.overlayContainer.getChildAt(0);
            service.runAfterForgotPasswordView(
                    createNewContent,
                    () -> {
                        // Margins wait for the first layout. Example in landscape: contentRect
                        // 0,0-2200,1080, screenRect 0,0-2400,1080 and an inset of 20 px give left
                        // 20, right 220, top 0, bottom 0; portrait uses the same sums without the
                        // inset.
                        DimensionUtils.doOnLayout(fragment, () -> {
                            DimensionUtils.setWidth(fragment, -1);
                            DimensionUtils.setHeight(fragment, -1);

                            int fragmentInsetAmount = service.getResources().getDimensionPixelSize(sideInsetDimen);

                            DimensionUtils.setTopMargin(fragment, service.contentRect.top);
                            DimensionUtils.setLeftMargin(fragment, !service.isPortrait() ? service.contentRect.left + fragmentInsetAmount : service.contentRect.left);
                            DimensionUtils.setBottomMargin(fragment, service.screenRect.bottom - service.contentRect.bottom);
                            DimensionUtils.setRightMargin(fragment, !service.isPortrait() ? service.screenRect.right - service.contentRect.right + fragmentInsetAmount : service.screenRect.right - service.contentRect.right);

                            LockLayoutHelper.applyInsets(
                                    fragment,
                                    service.contentRect,
                                    service.screenRect
                            );

                            service.forgotPasswordView.alignMargins(
                                    service.contentRect,
                                    service.screenRect
                            );
                        });

                        // The forgot-password view is added to its layout only when it has no
                        // parent, so a reused view is not added twice.
                        if (service.forgotPasswordView.getParent() == null && service.overlayContainer != null) {
                            service.forgotPasswordView.setId(R.id.forgot_pattern_layout_id);
                            ViewGroup forgotPasswordLayout = service.overlayContainer.findViewById(R.id.forgotPasswordLayout);
                            service.forgotPasswordView.addOnAttachStateChangeListener(new AttachAdjustListener(service));
                            forgotPasswordLayout.addView(service.forgotPasswordView);
                        }
                    }
            );

            // The fake cover uses lastPackageName, or currentPackage when that is empty; lock
            // layouts get onReady only after the cover is in place.
            service.uiHandler.post(() -> {
                service.logLockMessage("inflateView: Running post 2");
                if (service.overlayContainer != null) {
                    FakeCoverHelper.attach(
                            service.overlayContainer,
                            !TextUtils.isEmpty(service.lastPackageName) ? service.lastPackageName : currentPackage
                    );

                    FakeCoverHelper.runAfterCover(() -> service.applyToPatternLayout(service.overlayContainer, layout -> layout.onReady()));
                    ViewAttachHelper.isAttached(service.overlayContainer);
                    if (service.animationString != null)
                        service.animationString.stop(false);
                    service.overlayContainer.post(() -> service.resetLockView());
                    return;
                }
                Log.w("AL-LockService", "inflateView: Floating view is null while performing tasks.");
            });
            service.logLockMessage("inflateView: post 2");

            // These lookups refresh every view field for the current layout; the alias fields are
            // reassigned in the same step so both listener sets see the same views.
            service.suggestionsButton = service.overlayContainer.findViewById(R.id.suggestionsButton);
            service.suggestionsCount = service.overlayContainer.findViewById(R.id.suggestionsCountTextView);
            service.fingerprintLayout = service.overlayContainer.findViewById(R.id.fingerprint_layout);
            service.fingerprintContainer = service.fingerprintLayout;
            service.fingerprintText = service.overlayContainer.findViewById(R.id.fingerprint_text);
            service.titleView = service.fingerprintText;
            service.fingerprintIcon = service.overlayContainer.findViewById(R.id.fingerprint_icon);
            service.appIconView = service.overlayContainer.findViewById(R.id.lock_pattern_app_icon);
            service.iconView = service.appIconView;
            service.appNameView = service.overlayContainer.findViewById(R.id.lock_pattern_app_name);
            service.appInfoLayout = service.overlayContainer.findViewById(R.id.lock_pattern_app_info_layout);
            service.passwordContainer = service.appInfoLayout;
            service.appInfoContainer = service.overlayContainer.findViewById(R.id.lock_pattern_app_info_layout_container);
            service.adContainer = service.overlayContainer.findViewById(R.id.cardads_nativeAds);
            final View spaceLapUp = service.overlayContainer.findViewById(R.id.suggestionsLeftSpace);
            // Stores the layout key checked by the next inflateView to decide on reuse.
            service.overlayContainer.setTag(Integer.valueOf(service.getLayoutKey(lockType)));
            ((LockContainerView) fragment).setOnTouchTrackerListener(new TouchLeakListener(service));

            // Ad area stays hidden until an ad is loaded.
            DimensionUtils.hide(service.adContainer);

            if (service.appNameView != null) {
                service.uiHandler.post(() -> {
                    TextView nameView = service.appNameView;
                    if (nameView != null) {
                        DimensionUtils.show(nameView);
                        service.appNameView.setText(AppSettings.getAppName(service, currentPackage));
                    }
                    service.logLockMessage("inflateView: Running post 3");
                });
                service.logLockMessage("inflateView: post 3");
            }
            if (service.appIconView != null) {
                service.uiHandler.post(() -> {
                    ImageView iconView = service.appIconView;
                    if (iconView != null) {
                        DimensionUtils.show(iconView);
                        // Installer packages and this app get fixed icons; any other app's icon is
                        // loaded asynchronously into the view through FileChangeListener.
                        if (FeatureFlags.isPackageInstaller(currentPackage)) {
                            service.appIconView.setImageResource(R.drawable.ic_install_uninstall);
                        } else if (service.getPackageName().equals(currentPackage)) {
                            service.appIconView.setImageResource(R.drawable.applocker_icon);
                        } else {
                            ImageFileLoader.loadAppIcon(
                                    service.getApplicationContext(),
                                    currentPackage,
                                    new FileChangeListener(service));
                        }
                    }
                    service.logLockMessage("inflateView: Running post 4");
                });
                service.logLockMessage("inflateView: post 4");
            }
            // Non-premium users see the suggestions button and a count badge that is hidden at
            // zero; premium users get the button, badge and spacer hidden.
            if (!PremiumState.INSTANCE.isPremium()) {
                service.logLockMessage("inflateView: Running suggestions icon count");
                SuggestionsCounter.count(service, count -> {
                    TextView countView = service.suggestionsCount;
                    if (countView != null) {
                        if (count.intValue() == 0) {
                            DimensionUtils.hide(countView);
                            return;
                        }
                        DimensionUtils.show(countView);
                        countView.setText(count.toString());
                    }
                });

                if (service.suggestionsButton != null) {
                    DimensionUtils.show(service.suggestionsButton);
                    DimensionUtils.show(spaceLapUp);
                    service.suggestionsButton.setOnClickListener(new SuggestionClickListener(service));
                }
            } else {
                DimensionUtils.hide(service.suggestionsButton);
                DimensionUtils.hide(service.suggestionsCount);
                DimensionUtils.hide(spaceLapUp);
            }

            service.uiHandler.post(() -> service.logLockMessage("inflateView: Running suggestions interstitial"));

            // Uses the state computed in handleAppDetected. INITIALIZED_WITH_BIOMETRICS matches no
            // case and leaves the fingerprint layout as it is.
            switch (service.fingerprintState) {
                case INITIALIZED:
                    if (!FingerprintAuth.isListening()) {
                        if (service.fingerprintText != null) {
                            service.fingerprintText.setText(R.string.fingerprint_initializing);
                        }
                    }

                    if (service.fingerprintIcon != null) {
                        service.fingerprintIcon.setImageResource(R.drawable.fingerprint);
                    }

                    DimensionUtils.show(service.fingerprintLayout);
                    break;

                case HAS_NO_FINGERPRINTS:
                    if (service.fingerprintText != null) {
                        service.fingerprintText.setText(R.string.no_fingerprints_detected);
                    }

                    if (service.fingerprintIcon != null) {
                        service.fingerprintIcon.setImageResource(R.drawable.no_fingerprint_icon);
                    }
                    DimensionUtils.show(service.fingerprintLayout);
                    break;

                case NOT_INITIALIZED:
                    DimensionUtils.hide(service.fingerprintLayout);
                    break;

                default:
                    break;
            }

            // Only a recognised pattern or PIN view posts the final callback; any other view is
            // recorded as an exception and the callback never runs, so the window is not added.
            service.uiHandler.post(() -> {
                service.logLockMessage("inflateView: Running post 5");
                View lockView = service.overlayContainer.findViewById(R.id.lock_view);
                service.getAnalyticsEvent("lock_screen_view").send();
                if (lockView instanceof LockPatternView) {
                    service.patternView = (LockPatternView) lockView;
                    service.pinView = null;

                    // The pattern view replaces pinView (set to null), is cleared and gets a fresh
                    // listener, so no input from the last lock carries over.
                    service.patternView.clearPattern();
                    service.patternView.setOnPatternListener(new PatternInputListener(service));

                    service.applyPatternSettings();
                    service.uiHandler.post(callback);
                    service.logLockMessage("inflateView: post 7");
                } else if (lockView instanceof NewPinView) {
                    service.pinView = (NewPinView) lockView;
                    service.patternView = null;

                    service.pinView.resetPin();
                    service.pinView.setOnPINEnteredListener(new PinInputListener(service));

                    // The PIN layout's forgot link gets a 20 dp top margin once per new layout,
                    // when notificationChannels is on.
                    if (FeatureFlags.notificationChannels && !service.forgotPasswordShown) {
                        service.forgotPasswordShown = true;
                        DimensionUtils.setTopMargin(service.overlayContainer.findViewById(R.id.pattern_forget_pattern_text), (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                20.0F,
                                service.getResources()
                                        .getDisplayMetrics()
                        ));
                    }
                    service.uiHandler.post(callback);
                    service.logLockMessage("inflateView: post 7");
                } else {
                    Throwable exception = new IllegalStateException("Unknown view inflated. Class name: ".concat(lockView == null ? "null" : lockView.getClass().getName()));
                    exception.printStackTrace();
                    CrashLogger.recordException(exception);
                }
            });
            service.logLockMessage("inflateView: post 5");
            // The engine is attached last, after the lock view's listeners are set.
            service.uiHandler.post(() -> {
                service.logLockMessage("inflateView: Running post 6");
                LockEngine engine = service.lockEngine;
                if (engine != null) {
                    engine.attach(service.overlayContainer);
                }
            });
            service.logLockMessage("inflateView: post 6");
        };

        ViewGroup st = overlayContainer;
        if (createNewContent) {

            // Views of the old container are told they are detaching before the replacement is
            // inflated.
            if (st != null) {
                DimensionUtils.forEachView(st, view -> {
                    if (view instanceof LockContainerView) {
                        ((LockContainerView) view).onDetaching();
                    }
                });
            }

            // Inflation runs asynchronously; the new view is only used in the callback, and
            // inflateView returns at once.
            getViewInflater().inflate(lockType.equals("pattern_lock") ? R.layout.lock_pattern_layout : R.layout.pin_layout, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resource, @Nullable ViewGroup parent) {
                    // Remove the previous container if it is still attached to the window.
                    final ViewGroup oldContainer = getOverlayContainer(LockService.this);
                    // An old container still in the window is removed immediately so two lock
                    // windows never stay stacked; a failure is only logged.
                    if (oldContainer != null && ViewAttachHelper.isAttached(oldContainer)) {
                        logRemoveView(LockService.this, "new view, old still exists", currentPackage, getProtectedPackage(LockService.this));
                        try {
                            SettingsManager.onOverlayRemoved(oldContainer);
                            getWindowManagerFor(LockService.this).removeViewImmediate(getOverlayContainer(LockService.this));
                            logThrough(LockService.this, "Old view removed successfully.");
                        } catch (Exception e) {
                            logThrough(LockService.this, "Old view was not removed even though it was attached to a window.");
                        }
                    }

                    // The new root becomes the container (and floatingView), gets its ads
                    // attached, then the shared setup runs.
                    setOverlayContainer(LockService.this, (ViewGroup) view);
                    LockAdManager.attach(LockService.this, getOverlayContainer(LockService.this));

                    setup.run();
                }
            });
            return;
        }
        // With no container to reuse, nothing is set up and the callback never runs.
        if (st != null) {
            LockAdManager.attach(this, st);
            setup.run();
        }
    }

    public final void unregisterServiceReceiver() {
        // The destroy broadcast is sent only while the screen is interactive and app data is not
        // being cleared. serviceDestroyReceiver stays registered to get it and unregisters itself;
        // without the broadcast it is unregistered here.
        if (screenInteractive && !ManageSpaceActivity.clearingAll) {
            // The broadcast is sent with this app as its target package, so only receivers in this
            // app get it.
            getApplicationContext().sendBroadcast(new Intent("com.eldedex.applock.ACTION_SERVICE_DESTROY").setPackage(getPackageName()));
            return;
        }
        try {
            getApplicationContext().unregisterReceiver(serviceDestroyReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onPackageReplaced(String packageName) {
        LockService sv = this;
        // Icon refresh runs on the worker; an empty package name is ignored.
        DelayedRunner.runOnWorker(() -> {
            if (!TextUtils.isEmpty(packageName)) {
                ImageFileLoader.refreshIcon(sv.getApplicationContext(), packageName);
            }
        });
    }

    public void initializeFingerprint() {
        FingerprintState state = fingerprintState;
        // Only the two initialised states start a fingerprint listener.
        if (state != FingerprintState.INITIALIZED && state != FingerprintState.INITIALIZED_WITH_BIOMETRICS) {
            AppLogger.debug("AL-LockService", "initializeFingerprint: Fingerprint is not defined, skipping initialization.");
            return;
        }

        if (isOnMainThread()) {
            AppLogger.debug("AL-LockService", "initializeFingerprint called on main thread. Changing threads.");
            // Moves itself to the screen-tracker thread when called on the main thread.
            threadHandler.post(this::initializeFingerprint);
            return;
        }

        // Initialization is retried once the device is unlocked.
        if (isDeviceLocked() && !waitingForUnlock) {
            AppLogger.warn("AL-LockService", "Waiting for device unlock for fingerprint initialization.");
            LockService service = this;
            pendingFingerprintInit = () -> service.initializeFingerprint();
            return;
        }

        LockService service = this;
        // After the fake cover, each lock layout waits for state 2 before the fingerprint view is
        // refreshed on the main thread; authentication starts right away.
        FakeCoverHelper.runAfterCover(() -> {
            service.applyToPatternLayout(service.overlayContainer, layout -> {
                layout.awaitState(2, () -> {
                    service.runOnMainThread(() -> service.updateFingerprintView());
                });
            });
            service.startFingerprintAuthentication();
        });
    }

    public final void applyUnlockedState() {
        // The marker "empty" and "" are never stored in lastPackageName, so it keeps the previous
        // real package in those cases.
        LastLockedPackage.value = currentPackage;
        if (!currentPackage.isEmpty() && !"empty".equals(currentPackage)) {
            setLastPackageName(currentPackage);
        }
        UnlockStats.onUnlocked();
        AppLogger.debug("AL-LockService", "unlocked, token is:" + lastPackageName);
    }

    public final void initializeFingerprintIfNecessary() {
        LockService service = this;
        // State and lock checks run in the background; fingerprint starts only when the screen is
        // interactive and the keyguard is unlocked.
        CommonUtils.runInBackground(() -> {
            FingerprintState state = service.computeFingerprintState();
            switch (state) {
                case INITIALIZED:
                case INITIALIZED_WITH_BIOMETRICS: {
                    boolean deviceLocking = service.isDeviceLocking();
                    boolean deviceLocked = service.isDeviceLocked();
                    if (!deviceLocking && !deviceLocked) {
                        service.initializeFingerprint();
                        return;
                    }
                    Log.w("AL-LockService",
                            "initializeFingerprintIfNecessary: Skipping fingerprint initialization. isDeviceLocking: "
                                    + deviceLocking + ", isDeviceLocked: " + deviceLocked);
                    return;
                }
                default:
                    return;
            }
        });
    }

    public final void onLockFromActivity() {
        // The payload is read while the command is delivered; a missing or null payload clears
        // currentPackage.
        final String packageName = (String) commandBus.getPayload();

        if (packageName == null) {
            setCurrentPackage("");
            return;
        }

        setCurrentPackage(packageName);
    }

    // Creates the main runnable thread, replacing a finished one.
    public final void ensureMainRunnable() {
        // A finished runner is stopped and dropped so a new one can replace it; a running runner
        // is kept.
        final DelayedRunner thisThread = mainThread;

        if (thisThread != null && thisThread.isFinished()) {
            mainThread.stop();
            mainThread = null;
        }

        if (mainThread == null) {
            mainThread = new DelayedRunner(mainRunnable, "com.eldedex.applock.MAIN_THREAD", 100L);
        }
    }

    public final void setLastPackageName(String lastPackageName) {
        // unlockToken mirrors lastPackageName for the overlay's second listener set, so every
        // write goes through here.
        this.lastPackageName = lastPackageName;
        this.unlockToken = this.lastPackageName;
    }

    public final boolean consumeConfigChange() {
        // One-shot: the flag is cleared on every call, and the inflaters are dropped only when it
        // was set.
        boolean changed = configChanged;
        if (changed) {
            logLockMessage("Configuration was changed, resetting layout inflaters.");
            layoutInflater = null;
            viewInflater = null;
        }
        configChanged = false;
        return changed;
    }

    public final boolean isUserInteractiveNotLocked() {
        boolean locked;
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The screen counts as off only when both isInteractive and isScreenOn are false; any
            // failure counts as not interactive.
            if (!powerManager.isInteractive() && !powerManager.isScreenOn()) {
                return false;
            }
            locked = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
        } catch (Throwable e) {
            return false;
        }
        return !locked;
    }

    public final void setCurrentPackage(String packageName) {
        currentPackage = packageName;
    }

    public final boolean isDeviceLocked() {
        // Example: first call with the keyguard unlocked returns false and latches
        // waitingForUnlock; later calls return false without a query until the latch is cleared
        // from outside.
        if (waitingForUnlock) {
            return false;
        }

        final boolean locked = isKeyguardLocked(this);

        waitingForUnlock = !locked;

        return locked;
    }

    /**
     * Determines if the service must handle the detected application or not.
     *
     * @return true, if the application must be handled, false otherwise.
     */
    public final boolean shouldLockPackage(ForegroundPackageHelper.AppInfo appInfo) {
        // For this app's own activity, only a change of activity class counts, so repeated reports
        // of the same screen are handled once.
        if (AccessibilityHelper.isEnabled() && isOwnActivity(appInfo)) {
            final boolean changed = !appInfo.getClassName().equals(lastMatchedPackage);
            lastMatchedPackage = appInfo.getClassName();
            return changed;
        }

        final String packageName = appInfo.getPackageName();
        final boolean hasPopupWindows = appInfo.isIgnored() || appInfo.isExcluded();

        // Otherwise a package is handled only when it differs from both currentPackage and
        // lastPackageName and it is neither ignored (windows that come over an app, such as system
        // UI and keyboards, or the app's own screens) nor excluded.
        return !currentPackage.equals(packageName)
                && !lastPackageName.equals(packageName)
                && !hasPopupWindows;
    }

    public final boolean isLockNeeded(String activePackage) {
        // A false result sends a locked app to the lock activity instead of the overlay. The
        // uninstaller always gets the activity, and so does a non-premium user without
        // enforcement.
        if (CommonUtils.matches(uninstallPackage, activePackage)) {
            return false;
        }

        if (!PremiumState.INSTANCE.isPremium() && !((AppClass) getApplication()).isLockEnforced()) {
            return false;
        }

        if (DebugFlags.lockEverything) {
            return true;
        }

        // Settings packages are not locked with the overlay.
        return TextUtils.isEmpty(activePackage) || (!activePackage.equals(overlaySettingsPackage) && !activePackage.equals(settingsPackage));
    }

    public final boolean canUseFingerprint() {
        return AppSettings.isFingerprintEnabled((AppClass) getApplication());
    }

    @TargetApi(23)
    public final void showOverlayPermissionNotification() {
        // Shown once until hideOverlayPermissionNotification clears the flag.
        if (overlayNotificationShown) {
            return;
        }

        final String warnTitle = getString(R.string.channel_name_warnings);
        final String warnDesc = getString(R.string.channel_desc_warning);
        final String appTitle = getString(R.string.applocker_required_permission);
        final String appDesc = getString(R.string.applocker_is_disabled_give_permission);
        final NotificationManager notManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notManager != null) {

            // The warning channel is created at high importance with badge and vibration; creating
            // it again keeps the existing channel.
            if (FeatureFlags.notificationChannels) {
                final NotificationChannel channel;
                channel = new NotificationChannel(
                        "AppLocker_Warning",
                        warnTitle,
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(warnDesc);
                channel.setShowBadge(true);
                channel.enableVibration(true);
                notManager.createNotificationChannel(channel);
            }

            if (new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + getPackageName())).resolveActivity(getPackageManager()) == null) {
                final Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            }

            // Request code 10 keeps this pending intent apart from the usage (11) and booster (12)
            // notifications.
            final PendingIntent intent2 = PendingIntents.getActivity(
                    this,
                    10,
                    PermissionOpenerActivity.overlayActionIntent(getApplicationContext()),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            final Notification notification = new NotificationCompat.Builder(this, "AppLocker_Warning")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(3)
                    .setContentTitle(appTitle)
                    .setContentText(appDesc)
                    .setContentIntent(intent2)
                    .setSmallIcon(R.drawable.ic_new_app_icon)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(appTitle).bigText(appDesc))
                    .setOngoing(true)
                    .setOnlyAlertOnce(false)
                    .build();

            // After posting, permissionNotificationShown lets handleAppDetected skip the settings
            // packages so the lock does not cover the permission screen; the reminder state moves
            // to waiting for a click once sync finishes.
            notManager.notify(1100, notification);
            overlayNotificationShown = true;

            PermissionReminder.sync(this, new PermissionReminder.Callback() {
                @Override
                public void onFinished() {
                    PermissionReminder.markOverlayState(LockService.this.getApplicationContext(), PermissionReminder.OverlayState.NOTIFICATION_OVERLAY_PENDING_CLICK);
                }
            });

            permissionNotificationShown = true;

            CrashLogger.log("Overlay permission notification is shown.");

            APIBroadcast.notifyPermissionRequired(this);

            Analytics.setUserProperty(this, "overlay_perm_enable", Boolean.FALSE);

            Analytics.event(this, "notification_view")
                    .param("type", "overlay_permission")
                    .send();
        }
    }

    public final boolean isFingerprintForeground() {
        // The fingerprint screen counts as foreground once created, else the process must be in
        // the foreground.
        return FingerprintActivity.created
                || isProcessForeground(android.os.Process.myUid(), android.os.Process.myPid());
    }

    @TargetApi(21)
    public final void showUsageStatsNotification() {
        // Has no shown-flag guard of its own; periodicCheck only calls it when the usage-access
        // state changes.
        final String warnTitle = getString(R.string.channel_name_warnings);
        final String warnDesc = getString(R.string.channel_desc_warning);
        final String appTitle = getString(R.string.applocker_required_permission);
        final String appDesc = getString(R.string.applocker_is_disabled_give_permission);
        final NotificationManager notManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notManager != null) {
            if (FeatureFlags.notificationChannels) {
                final NotificationChannel channel;
                channel = new NotificationChannel(
                        "AppLocker_Warning",
                        warnTitle,
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(warnDesc);
                channel.setShowBadge(true);
                channel.enableVibration(true);
                notManager.createNotificationChannel(channel);
            }

            PendingIntent intent2 = PendingIntents.getActivity(
                    this,
                    11,
                    PermissionOpenerActivity.usageStatsActionIntent(this),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "AppLocker_Warning")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(3)
                    .setContentTitle(appTitle)
                    .setContentText(appDesc)
                    .setSmallIcon(R.drawable.ic_new_app_icon)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(appTitle).bigText(appDesc))
                    .setContentIntent(intent2)
                    .setOngoing(true)
                    .setOnlyAlertOnce(false);

            usageNotificationShown = true;

            notManager.notify(1101, builder.build());

            PermissionReminder.sync(this, new PermissionReminder.Callback() {
                @Override
                public void onFinished() {
                    PermissionReminder.markUsageState(LockService.this.getApplicationContext(), PermissionReminder.UsageState.NOTIFICATION_USAGE_STATS_PENDING_CLICK);
                }
            });

            permissionNotificationShown = true;

            CrashLogger.log("Usage stats permission notification is shown.");
            APIBroadcast.notifyPermissionRequired(this);

            Analytics.setUserProperty(this, "usage_access_enable", Boolean.FALSE);

            Analytics.event(this, "notification_view")
                    .param("type", "usage_access_permission")
                    .send();
        }
    }

    public final boolean hasOverlayView() {
        // Also clears overlayAttached when the container is missing or detached, keeping that flag
        // from going stale.
        ViewGroup group = overlayContainer;
        if (group != null && ViewAttachHelper.isAttached(group)) {
            return true;
        }
        overlayAttached = false;
        return false;
    }

    public final void showBoosterWarning() {
        if (!boosterNotificationShown) {

            final String warnTitle = getString(R.string.applocker_required_permission);
            final String warnContent = getString(R.string.applocker_is_disabled_give_permission);
            final NotificationManager notManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);

            if (notManager != null) {
                // The channel is created only when it does not exist yet.
                if (FeatureFlags.notificationChannels && notManager.getNotificationChannel("GameBooster6230-6r_Warning") == null) {
                    final NotificationChannel channel;
                    channel = new NotificationChannel(
                            "GameBooster6230-6r_Warning",
                            "GameBooster 6230-6r Warnings",
                            NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("Posts important notifications concerning Game Booster");
                    channel.setShowBadge(true);
                    channel.enableVibration(true);
                    notManager.createNotificationChannel(channel);
                }

                final PendingIntent intent2 = PendingIntents.getActivity(
                        this,
                        12,
                        new Intent(this, XiaomiPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                final Notification notification = new NotificationCompat.Builder(this, "GameBooster6230-6r_Warning")
                        .setContentTitle(warnTitle)
                        .setContentText(warnContent)
                        .setSmallIcon(R.drawable.ic_new_app_icon)
                        .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(warnTitle).bigText(warnContent))
                        .setOngoing(true)
                        .setOnlyAlertOnce(false)
                        .setContentIntent(intent2)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .build();
                // Posts id 1103, which cancelBoosterNotification cancels, and opens the permission
                // screen through request code 12.
                notManager.notify(1103, notification);

                boosterNotificationShown = true;
            }
        }
    }

    public final boolean isFloatingAnimationRunning() {
        return isAnimationRunning();
    }

    public final boolean isAnimationRunning() {
        YoYo.YoYoString animation = animationString;
        return animation != null && animation.isRunning();
    }

    public final void startLockActivity(Intent intent, boolean isOverlayRequest, boolean popupWindowsAllowed) {
        // A lock activity is not started again until unlockTimer allows it for the current timer
        // value.
        long timerValue = getUnlockTimerValue();
        if (!isThrottleElapsed(timerValue)) {
            return;
        }

        // The callback gets a new session, the timer value and the original request so it can
        // react to the activity's lifecycle.
        mainThread.startActivity(
                this,
                intent,
                popupWindowsAllowed,
                new FingerprintActivityCallback(
                        this,
                        DelayedRunner.newSession(),
                        isOverlayRequest,
                        timerValue,
                        intent,
                        popupWindowsAllowed),
                false);
    }

    public final boolean isProcessForeground(int uid, int pid) {

        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        if (manager == null) {
            return false;
        }

        final List<ActivityManager.RunningAppProcessInfo>
                runningAppProcesses = manager.getRunningAppProcesses();

        if (runningAppProcesses == null) {
            return false;
        }

        int processCount = runningAppProcesses.size();
        for (int i = 0; i < processCount; i++) {
            final ActivityManager.RunningAppProcessInfo process = runningAppProcesses.get(i);
            if (process.pid == pid && process.uid == uid
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts fingerprint listener
     */
    public final void startFingerprintAuthentication() {

        // Wait for the activity to be in the foreground.
        if (FingerprintAuth.requiresForeground() && !isFingerprintForeground()) {
            // Returns quietly; the start is retried through initializeFingerprint when the
            // foreground state changes.
            AppLogger.debug("AL-LockService", "startFingerprintAuthentication: Waiting for foreground activity.");
            return;
        }

        // A listener already running is not started twice.
        if (FingerprintAuth.isListening()) {
            AppLogger.debug("AL-LockService", "startFingerprintAuthentication: Authentication already in progress.");
            return;
        }

        FingerprintAuth.start(this, LockService.class,
                new AuthStateListener(this));
    }

    public final void addViewToWindow() {
        // Not attached: reset and add the window. Attached and visible: only make it touchable
        // again, since removeOverlayView sets FLAG_NOT_TOUCHABLE during its animation. Attached
        // but not visible: nothing happens.
        if (!hasOverlayView()) {
            final boolean wasAttached = overlayAttached;
            try {
                resetLockView();

                getLazyWindowManager().addView(overlayContainer, getOverlayLayoutParams());

                SettingsManager.onOverlayAdded(overlayContainer);
                SettingsManager.markShown();
                SettingsManager.setVisible(true);
                SettingsManager.refresh();

                overlayAttached = true;

                // A window attached before sends the view event again; otherwise a running unlock
                // animation is stopped so it does not play on the new window.
                if (wasAttached) {
                    getAnalyticsEvent("lock_screen_view").send();
                } else {
                    CommonUtils.ifNotNull(animationString, animation -> {
                        if (animation.isRunning()) {
                            animation.stop();
                        }
                    });
                }
            } catch (Exception e) {
                Log.i("AL-LockService", "addViewToWindowManager: " + e.getMessage());
            }
        } else if (lockScreenVisible) {
            try {
                ensureLayoutParams();
                this.overlayLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                getLazyWindowManager().updateViewLayout(overlayContainer, this.overlayLayoutParams);
                resetLockView();

                SettingsManager.onOverlayAdded(overlayContainer);
                SettingsManager.markShown();
                SettingsManager.setVisible(true);
                SettingsManager.refresh();

                CommonUtils.ifNotNull(animationString, animation -> {
                    if (animation.isRunning()) {
                        animation.stop();
                    }
                });
                return;
            } catch (Exception e) {
                // A failed update leaves the lock marked neither attached nor visible.
                overlayAttached = false;
                lockScreenVisible = false;
                lockScreenShowing = lockScreenVisible;
                return;
            }
        }
    }

    public final void startForegroundCompat(int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // API 34 and later requires a foreground service type at start, here the special-use
            // type.
            startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            return;
        }
        startForeground(id, notification);
    }

    public final void handleAppDetected(ForegroundPackageHelper.AppInfo appInfo, boolean explicitLock, boolean popupWindowsAllowed) {
        // With accessibility on, any app other than this app's own screen refreshes the home
        // package, reports home to the prompt and may ask for permissions.
        if (AccessibilityHelper.isEnabled() && !isOwnActivity(appInfo)) {
            lookupHomePackage();

            if (appInfo.getPackageName().equals(homePackage)) {
                AccessibilityPrompt.onHomeDetected();
            }

            ensurePermissions();
        }

        // Ignored windows clear package state, so the app under them is detected again afterwards.
        if (appInfo.isIgnored() || ForegroundPackageHelper.isIgnoredPackage(appInfo.getClassName())) {
            resetPackageState();
            Log.w("AL-LockService", "appDetected: App is excluded: " + appInfo.getClassName());
            return;
        }

        // This application is in front but none of its lock activities is.
        if (appInfo.getPackageName().equals(getPackageName()) && !ForegroundPackageHelper.isLockActivity(appInfo.getClassName())) {
            return;
        }

        Log.i("AL-LockService", "appDetected: App detected: target: " + appInfo.getPackageName() + ", original: " + currentPackage +
                ", lastPackageName: " + lastPackageName + ", isLocked: " + AppSettings.isLocked(appInfo.getPackageName()));

        // The same package as the current lock is not handled twice.
        if (appInfo.getPackageName().equals(currentPackage)) {
            Log.i("AL-LockService", "appDetected: Previous locked application found: " + currentPackage + ", returning...");
            return;
        }

        setCurrentPackage(appInfo.getPackageName());

        final boolean isSettingsPackage = currentPackage.equals(overlaySettingsPackage) || currentPackage.equals(settingsPackage);

        // A lock activity already on screen handles the lock.
        if (BaseLockActivity.lockActive) {
            Log.i("AL-LockService", "appDetected: Lock screen is already open in activity, returning...");
            return;
        }

        // While a permission notification is up, the settings screen is not locked, so the user
        // can grant the permission.
        if (permissionNotificationShown && isSettingsPackage) {
            Log.i("AL-LockService", "Settings activity detected, skipping...");
            return;
        }

        // The flag is reset for every other app; with overlay settings tracking it is re-set while
        // overlay drawing is not granted.
        permissionNotificationShown = false;

        if (FeatureFlags.overlaySettingsTracking) {
            permissionNotificationShown = !keyguardLocked;
        }

        setCurrentPackage(appInfo.getPackageName());
        lastForegroundPackage = appInfo.getClassName();

        if (homePackage != null && homePackage.equals(appInfo.getPackageName())) {
            CommandBus.send(this, "COMMAND_HOME_DETECTED");
        }

        // A settings package is judged by whether the overlay settings package is locked, so both
        // settings screens share one setting.
        final boolean isLockedApp = isSettingsPackage ? isAppLocked(new ForegroundPackageHelper.AppInfo(overlaySettingsPackage, "")) : isAppLocked(appInfo);
        final boolean lockingPaused = AppSettings.isLockingPaused();
        final boolean playStoreExcluded = AppSettings.isPlayStoreExcluded();

        // The final group lets any other app through; this application itself is locked only
        // with first launch consumed, self lock enabled and not bypassed, unless ForceLock reports
        // a request. consumeFirstLaunch is only called for this application, when every earlier
        // term holds.
        boolean appDetectedLock = isLockedApp
                && !lockingPaused
                && (!playStoreExcluded || !currentPackage.equals("com.android.vending"))
                && !lastPackageName.equals(currentPackage)
                && (!currentPackage.equals("com.eldedex.applock")
                || !BaseLockActivity.consumeFirstLaunch() && AppSettings.isSelfLockEnabled() && !AppSettings.isSelfLockBypassed()
                || ForceLock.isRequested());

        // Recorded before the lock decision, so the next detection of this app is skipped until
        // lastPackageName changes.
        setLastPackageName(currentPackage);

        // An explicit lock overrides every rule above. The branch below that unlocks a visible
        // overlay for a non-locked app is still tested first and wins over it. Otherwise a
        // suppressNextLock request skips this one lock.
        if (explicitLock) {
            // Example: a self-lock broadcast for an app that is not locked still sets the lock,
            // but with an overlay attached the non-locked branch below wins and unlocks it.
            appDetectedLock = true;
        } else if (appDetectedLock && suppressNextLock) {
            suppressNextLock = false;
            appDetectedLock = false;
        }

        Log.i("AL-LockService", "appDetected: App detected: "
                + "packageName: " + currentPackage + ", lastPackageName: " + lastPackageName + ", isLocked: " + isLockedApp);

        // An overlay left over a non-locked app is closed without counting an unlock, unless an
        // unlock or a settings transition is already running.
        if (hasOverlayView() && !isLockedApp) {
            logLockMessage("A non-locked app detected, opening screen without authentication.");
            DelayedRunner runner = mainThread;
            if (runner != null) {
                LockService sv = this;
                DelayedRunner.post(() -> {
                    if (!sv.unlockInProgress && !SettingsManager.isTransitioning()) {
                        sv.unlockScreenAnimated(false);
                    }
                });
            }

            lockPending.set(false);

        } else if (appDetectedLock) {
            // Visible is set before the lock screen is built, so uiHandler runs inflateView's
            // posts.
            lockScreenVisible = true;
            lockScreenShowing = lockScreenVisible;
            pendingLockPackage = currentPackage;

            // The fingerprint session is prepared for the package before either lock path.
            if (canUseFingerprint()) {
                fingerprintSession.prepare(currentPackage);
            }

            // Overlay path only when isLockNeeded agrees and the overlay lock screen setting is
            // on; otherwise the lock activity is used.
            if (isLockNeeded(currentPackage) && AppSettings.useOverlayLockScreen(this)) {
                logLockMessage("Locked app detected, opening lock screen with overlay.");

                LastLockedPackage.value = currentPackage;
                // Fingerprint state is computed now so inflateView and the activity choice below
                // use the same value.
                fingerprintState = computeFingerprintState();

                DelayedRunner runner = mainThread;
                if (runner != null) {
                    LockService sv = this;
                    DelayedRunner.post(() -> sv.showLockScreen());
                    TimeChangeWorker.scheduleIfNeeded(getApplicationContext(), true);
                }

                unlockDelayed = false;

                // Example: a lock from the poll (popups not allowed) on a normal app is invisible
                // and starts the fingerprint activity; a lock from a configuration change (popups
                // allowed) is not, and only re-initialises fingerprint.
                final boolean invisibleLock = !popupWindowsAllowed && !CommonUtils.matches(currentPackage, uninstallPackage);
                if (!BaseLockActivity.isLockActive() && invisibleLock) {
                    // The landscape screen is used only when fingerprint is not INITIALIZED and
                    // the device is not in portrait; every other case gets the portrait screen.
                    final Class<? extends FingerprintActivity> activityClass = fingerprintState != FingerprintState.INITIALIZED &&
                            !isPortrait() ?
                            FingerprintActivityLandscape.class : FingerprintActivityPortrait.class;

                    startLockActivity(new Intent(getApplicationContext(), activityClass)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), true, true);

                } else if (!invisibleLock) {
                    logLockMessage("Skipping fingerprint activity, it's already active and the lock request came from a configuration change.");

                    initializeFingerprint();

                } else {
                    logLockMessage("Skipping fingerprint activity, lock activity is already active.");
                }
            } else {
                logLockMessage("Locked app detected, opening lock screen without overlay.");

                // Any overlay must be closed, without animation and on the main thread, before the
                // lock activity starts.
                if (hasOverlayView() || lockScreenVisible) {
                    logLockMessage("Need to unlock overlay view first, waiting...");
                    LockService sv = this;
                    CommonUtils.runOnMainSync(() -> sv.unlockWithoutAnimation());
                    logLockMessage("Overlay view unlocked.");
                }

                lockPending.set(false);

                final Intent intent = BaseLockActivity.createLockIntent(this, currentPackage, lastForegroundPackage);
                // Tracks the lock activity's lifecycle to close the lock state when it goes away.
                final LockActivityListener listener = new LockActivityListener(DelayedRunner.newSession()) {
                    public boolean handled = false;

                    @Override
                    public void onActivityCreated(@Nullable Activity activity, @Nullable String name) {
                        super.onActivityCreated(activity, name);
                        handled = false;
                    }

                    @Override
                    public void onActivityDestroyed(@Nullable Activity activity, @Nullable String name) {
                        super.onActivityDestroyed(activity, name);
                        // handled makes the unlock bookkeeping run once per activity; it is
                        // re-armed when the activity is created or resumed.
                        if (!handled && (AppLockActivity.class.getName().equals(name)
                                || LauncherLockActivity.class.getName().equals(name))) {
                            handled = true;
                            handleViewRemovalFor(LockService.this, null, BaseLockActivity.unlockedByUser);
                            BaseLockActivity.unlockedByUser = false;
                        }
                        setLockVisible(false);
                    }

                    @Override
                    public boolean onActivityRestarted(@Nullable Activity activity, @Nullable String name) {
                        setLockVisible(false);
                        return super.onActivityRestarted(activity, name);
                    }

                    @Override
                    public void onActivityResumed(@Nullable Activity activity, @Nullable String name) {
                        super.onActivityResumed(activity, name);
                        handled = false;
                    }
                };

                // A lock activity already running is recreated with the new intent instead of a
                // second one being started.
                if (mainThread.isActivityActive(AppLockActivity.class)) {
                    logLockMessage("LockActivity should be running, trying to recreate.");
                    mainThread.recreateActivity(this, intent, listener);
                } else {
                    logLockMessage("Starting LockActivity.");
                    mainThread.startActivity(this, intent, explicitLock, listener, false);
                }
            }
        } else {
            lockPending.set(false);
        }

        LockEngine.setInteracting(false);
    }

    public final boolean isAppLocked(ForegroundPackageHelper.AppInfo appInfo) {
        // During the settings flow the overlay settings package is never locked.
        if (LockEngine.isSettingsFlowActive() && appInfo.getPackageName().equals(overlaySettingsPackage)) {
            return false;
        }

        // The uninstaller is locked only when it is opened for this application.
        if (appInfo.getPackageName().equals(uninstallPackage)) {
            if (matchesUninstallTarget(
                    appInfo.getPackageName(),
                    appInfo.getClassName(),
                    uninstallPackage,
                    uninstallClass)) {
                // Only an uninstall aimed at this app is locked, and only if the uninstaller
                // package itself is locked.
                return AppSettings.isLocked(appInfo.getPackageName());
            }

            return false;
        }

        return AppSettings.isLocked(appInfo.getPackageName());
    }

    @Override
    public void onVersionChanged(String versionString) {
        VersionListener.super.onVersionChanged(versionString);
    }

    public final int getOverlayWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and later only allow TYPE_APPLICATION_OVERLAY for apps; older versions use
            // TYPE_PHONE.
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    @Override
    public void onIntruderCaptureRequested() {
        IntruderCamera capture = intruderCapture;
        // The previous camera is destroyed, and a capture kept in pendingCapture runs before a new
        // one starts.
        if (capture != null) {
            capture.onDestroy();
        }

        if (pendingCapture.isPending()) {
            pendingCapture.run();
        }

        LockService service = this;
        // The new camera is created and started in the background for the current package; its
        // only callback logs the picture size.
        CommonUtils.runInBackground(() -> {
            (service.intruderCapture = IntruderCameraFactory.create(service, currentPackage,
                    bitmap -> AppLogger.info("AL-LockService",
                            "Intruder picture has taken. Size: " + bitmap.getWidth() * bitmap.getHeight()))).start();
        });
    }

    public void onPurchaseStarted() {
    }

    public final void measureScreen(Runnable callback) {
        // Without measureWindowInsets the callback runs at once and no rects are measured.
        if (DebugFlags.measureWindowInsets) {
            final WindowManager wm = getApplicationContext().getSystemService(WindowManager.class);

            wm.getDefaultDisplay()
                    .getRealMetrics(displayMetrics);

            totalRect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

            // Skip the measurement if the screen size has not changed.
            if (contentRect.width() != 0 && contentRect.height() != 0 && screenRect.equals(totalRect)) {
                screenRect.set(totalRect);

                if (callback != null) {
                    callback.run();
                }
            } else {
                screenRect.set(totalRect);
                logLockMessage("Received total area: " + screenRect.toShortString());

                if (probeView != null && ViewAttachHelper.isAttached(probeView)) {
                    try {
                        wm.removeViewImmediate(probeView);
                    } catch (Exception ignored) {
                    }
                }

                // Add a probe view, measure the visible area and remove the view.
                if (OverlayPermission.canDrawOverlays(getApplicationContext())) {
                    // The probe is added as a pending window and read on its first layout; its
                    // visible display frame becomes contentRect.
                    View view = probeView = new View(getApplicationContext());

                    try {
                        WindowHelper.addPendingWindow(wm, view, getProbeLayoutParams());
                        LockService service = this;
                        DimensionUtils.doOnLayout(probeView, () -> {
                            View probe = service.probeView;
                            if (probe != null) {
                                probe.getWindowVisibleDisplayFrame(service.contentRect);
                                service.logLockMessage("Received drawable area: " + service.contentRect.toShortString());

                                try {
                                    WindowHelper.clearPendingWindow(null);
                                    service.probeView = null;
                                } catch (Exception ignored) {
                                }
                            }

                            if (callback != null) {
                                callback.run();
                            }
                        });
                    } catch (Exception ignored) {
                        // A failure zeroes screenRect, so getOverlayLayoutParams builds a 0×0
                        // window that the next call rebuilds.
                        screenRect.set(0, 0, 0, 0);
                    }
                } else {
                    screenRect.set(0, 0, 0, 0);
                }
            }
        } else if (callback != null) {
            callback.run();
        }
    }

    public final void resetMainTask() {
        // Starts the runner made by ensureMainRunnable; mainThread must not be null here.
        mainThread.start();
    }

    public final void handlePopupInterstitial() {
        final Object eventTarget = commandBus.getPayload();

        // A non-string payload counts as an empty launched app. The target is currentPackage, or
        // lastPackageName when that is empty.
        final String launchedApp = eventTarget instanceof String ? (String) eventTarget : "";

        String targetApp = currentPackage;
        if (TextUtils.isEmpty(targetApp)) {
            targetApp = lastPackageName;
        }

        // When the tracker accepts the start, the overlay is removed with animation and no unlock
        // counted.
        if (popupTracker.begin(launchedApp, targetApp, System.currentTimeMillis())) {
            Log.i("AL-LockService", "Lock popup interstitial transition started for package: " + targetApp);
            runLockScreenCycle();
        }
    }

    public final boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public final void stopMainRunnable() {
        DelayedRunner runner = mainThread;
        if (runner != null) {
            runner.stop();
        }
    }

    public final void unlockScreenAnimated(boolean changeState) {
        // With changeState, the pattern layout's success animation plays first and the hide runs
        // when state 5 is reached. Without a pattern_layout view nothing is hidden; without a
        // container the lock hides at once.
        if (changeState) {
            unlockInProgress = true;
            View view = overlayContainer;
            if (view != null) {
                final LockContainerView layout = view.findViewById(R.id.pattern_layout);

                if (layout != null) {
                    LockService sv = this;
                    layout.awaitState(5, () -> {
                        // Hide the lock screen once the success animation ends.
                        layout.setStateAction(5, () -> {
                            ViewGroup group = sv.overlayContainer;
                            if (group != null && ViewAttachHelper.isAttached(group)) {
                                sv.hideLockScreen(true, true);
                            }
                        });
                        Log.w("LockAnimationHandler", "unlockScreen: onLockSuccess called.");
                        layout.playUnlock();
                    });
                    return;
                }
                Log.w("LockAnimationHandler", "unlockScreen: Pattern layout is null 3");
                return;
            }
            Log.w("LockAnimationHandler", "unlockScreen: Unlock screen called 2");
            hideLockScreen(true, true);
            return;
        }
        Log.w("LockAnimationHandler", "unlockScreen: Unlock screen called 1");
        hideLockScreen(changeState, true);
    }

    public final void cancelFingerprint() {
        // Nothing is done unless a listener is active; the cancel text is set on the main thread.
        if (FingerprintAuth.isListening()) {
            releaseFingerprint();

            LockService service = this;
            runOnMainThread(() -> {
                TextView view = service.fingerprintText;
                if (view != null) {
                    view.setText(R.string.fingerprint_operation_canceled_by_back_press);
                }
            });
        }
    }

    public final boolean consumeLayoutReset() {
        // One-shot like consumeConfigChange: the flag is cleared on every call, inflaters are
        // dropped only when it was set.
        boolean layoutReset = layoutResetRequested;
        if (layoutReset) {
            layoutInflater = null;
            viewInflater = null;
        }
        layoutResetRequested = false;
        return layoutReset;
    }

    public final void hideLockScreen(boolean changeState, boolean animationEnabled) {
        // Pending uiHandler posts are dropped so a half-built inflateView cannot add a window
        // after the lock is hidden.
        lockScreenVisible = false;
        lockScreenShowing = lockScreenVisible;
        uiHandler.removeCallbacksAndMessages(null);
        if (hasOverlayView()) {
            // The pending package is taken and cleared so the close event names the package whose
            // lock ended.
            final String lockedPackage = this.pendingLockPackage;
            this.pendingLockPackage = "";
            if (!changeState) {
                CancellationSignal signal = cancellationSignal;
                if (signal != null) {
                    signal.cancel();
                }
            }
            stopFingerprintActivity();
            // Blocks another unlock until handleViewRemovalEnd clears the flag.
            unlockInProgress = true;
            if (intruderCapture != null) {
                LockService service = this;
                Runnable notifyUnlock = () -> LockEvents.notifyLockClosed(service, lockedPackage, changeState);
                Runnable destroyCapture = () -> {
                    IntruderCamera capture = service.intruderCapture;
                    if (capture != null) {
                        capture.onDestroy();
                    }
                };
                boolean capturing = intruderCapture.isCapturing();
                IntruderCamera capture = intruderCapture;
                // While a capture is running, the unlock is announced only when the capture
                // finishes. pendingCapture keeps the capture so that a new capture request runs it
                // first. destroyCapture fires after 2000 ms whether the capture has finished or
                // not.
                if (capturing) {
                    // Notify after the capture finishes, destroying it after a timeout.
                    capture.awaitCapture(() -> {
                        // When the capture finishes, the pending entry and its callbacks are
                        // removed and the close is announced.
                        CommonUtils.removeCallbacks(service.pendingCapture);
                        service.pendingCapture.set(null);
                        notifyUnlock.run();
                    });
                    pendingCapture.set(intruderCapture);
                    CommonUtils.runDelayed(2000L, destroyCapture);
                } else {
                    capture.onDestroy();
                    notifyUnlock.run();
                }
            } else {
                LockEvents.notifyLockClosed(this, lockedPackage, changeState);
            }
            // The camera reference is dropped in every case; a running capture stays reachable
            // through pendingCapture.
            intruderCapture = null;
            // A real unlock records the package, may open the after-lock screen, counts the
            // unlock, adds it to the recent list, clears ForceLock and asks for the target to
            // start.
            if (changeState) {
                applyUnlockedState();
                if (DeviceUtils.shouldOpenAfterLock(currentPackage, lastForegroundPackage) && !FeatureFlags.afterLockOverOverlay) {
                    BaseAfterLockActivity.startAfterLock(this, currentPackage, lastForegroundPackage, true, true);
                }
                AppSettings.incrementUnlockCount();
                RecentUnlocks.add(LastLockedPackage.value, RecentUnlocks.defaultList);
                ForceLock.clear();
                CommandBus.send(this, "COMMAND_START_TARGET");
            }
            // The unlock method event is sent once. unlockReason is then reset, so the next unlock
            // records its own method.
            if (unlockReason.isSet()) {
                getAnalyticsEvent("locked_app_unlock").param("type", unlockReason.getAnalyticsName()).send();
                unlockReason = UnlockMethod.NOT_INITIALIZED;
            }
            // Removal is last, after every bookkeeping step has read the state it needs.
            removeOverlayView(overlayContainer, changeState, animationEnabled);
        }
    }

    public void onPurchaseCancelled() {
    }

    public final void resetPackageState() {
        // Empties both package fields, so the next detected app is not taken for a repeat.
        setCurrentPackage("");
        setLastPackageName("");
        protectedPackage = "";
    }

    public final void unlockSystemComponent() {
        LockService service = this;
        // Confirms the trusted-device monitor through DelayedRunner, then drops it.
        DelayedRunner.post(() -> {
            if (service.trustedDeviceMonitor != null)
                service.trustedDeviceMonitor.confirm();
            service.trustedDeviceMonitor = null;
        });
    }

    @Override
    public void onPackageRemoved(String packageName) {
        LockService sv = this;
        DelayedRunner.runOnWorker(() -> {
            if (!TextUtils.isEmpty(packageName)) {
                ImageFileLoader.removeIcon(sv.getApplicationContext(), packageName);
            }
        });
    }

    public final void resetLastPackage() {
        // Unlike resetPackageState, lastPackageName gets the marker "empty" rather than "".
        setLastPackageName("empty");
        setCurrentPackage("");
    }

    public final void releaseResources() {
        // Undoes the registrations made in registerServiceReceiver; a receiver that is not
        // registered is ignored.
        PremiumState.INSTANCE.removeListener(this);
        LockEvents.removeListener(this);
        if (screenReceiver != null) {
            try {
                getApplicationContext().unregisterReceiver(screenReceiver);
            } catch (Exception ignored) {
            }
        }
        PackageEvents.unregister(this, this);
    }

    public final WindowManager.LayoutParams getProbeLayoutParams() {
        // The probe window does not take touches or focus and is transparent, so it never blocks
        // the app underneath while measuring.
        if (this.probeLayoutParams == null) {
            this.probeLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, getOverlayWindowType(),
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        }
        WindowManager.LayoutParams params = this.probeLayoutParams;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        return params;
    }

    public final boolean isPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public final void updateFingerprintView() {
        // Text always follows the state; the icon is the no-fingerprint image only for
        // HAS_NO_FINGERPRINTS.
        if (fingerprintText != null) {
            fingerprintText.setText(fingerprintState.getTextRes());
        }

        if (fingerprintIcon != null) {
            if (fingerprintState == FingerprintState.HAS_NO_FINGERPRINTS) {
                fingerprintIcon.setImageResource(R.drawable.no_fingerprint_icon);
                return;
            }
            fingerprintIcon.setImageResource(R.drawable.fingerprint);
        }
    }

    @Override
    public void onPurchaseError(@NonNull PurchasesError error) {
    }

    public boolean showForegroundNotification() {
        return buildForegroundNotification(false);
    }

    public boolean buildForegroundNotification(boolean force) {
        final String cTitle = getString(R.string.channel_name_foreground_service);
        final String cContent = getString(R.string.channel_desc_foreground_service);
        final NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Example: onStartCommand builds with force true, leaving foregroundActive true; a later
        // showForegroundNotification does nothing until periodicCheck clears foregroundActive on
        // API 26.
        if (service != null && (force || !foregroundActive)) {
            if (FeatureFlags.notificationChannels) {

                // Old notification channels are removed once.
                if (channelCleanupPending.compareAndSet(true, false)) {
                    try {
                        service.getNotificationChannels();
                        for (NotificationChannel channel : service.getNotificationChannels()) {
                            if (channel != null && !"Applocker_foreground_service_2".equals(channel.getId()) && !channel.getId().equals("AppLocker-DailyNotification")) {
                                try {
                                    service.deleteNotificationChannel(channel.getId());
                                } catch (Exception e) {
                                    CrashLogger.log("Failed to remove channel with ID: " + channel.getId());
                                    CrashLogger.recordException(new RuntimeException("Failed to remove channel with ID: " + channel.getId(), e));
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        CrashLogger.recordException(throwable);
                    }
                }

                final NotificationChannel channel;
                // Low importance without badge or vibration, so the persistent notification stays
                // quiet.
                channel = new NotificationChannel("Applocker_foreground_service_2", cTitle, NotificationManager.IMPORTANCE_LOW);

                channel.setDescription(cContent);
                channel.setShowBadge(false);
                channel.enableVibration(false);
                service.createNotificationChannel(channel);

                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Applocker_foreground_service_2");

                Intent launcherIntent = BaseLockActivity.createLauncherIntent(this);
                launcherIntent.setAction("fromNotification");
                PendingIntents.getActivity(this, 1, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_new_app_icon)
                        .setContentText(getString(R.string.applocker_is_running))
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

                // With hide_applock on, the notification has no tap action.
                if (!AppPrefs.getBoolean("hide_applock", false)) {
                    final Intent ih = new Intent(this, LaunchTargetProvider.getLauncherActivity());
                    ih.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ih.setAction("fromNotification");
                    builder.setContentIntent(PendingIntents.getActivity(this, 0, ih, 0));
                }

                Notification notification = builder.build();
                // Under the debug flag, a failed start stops the service and returns false, which
                // makes onStartCommand stop too.
                if (DebugFlags.guardForegroundStart) {
                    try {
                        startForegroundCompat(1099, notification);
                    } catch (Exception e) {
                        try {
                            stopForeground(true);
                        } catch (Exception ignored) {
                        }
                        try {
                            stopSelf();
                        } catch (Exception ignored) {
                        }
                        CrashLogger.log("Failed to start service in foreground: " + e.getMessage());
                        CrashLogger.recordException(e);
                        return false;
                    }
                } else {
                    startForegroundCompat(1099, notification);
                }
            } else {
                NotificationCompat.Builder b = new NotificationCompat.Builder(this, "Applocker_foreground_service_2");
                Intent launcherIntent = BaseLockActivity.createLauncherIntent(this);
                launcherIntent.setAction("fromNotification");
                PendingIntent.getActivity(this, 1, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                b.setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_new_app_icon)
                        .setContentText(getString(R.string.applocker_is_running))
                        .setSound(null)
                        .setVibrate(null)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true);

                if (!AppPrefs.getBoolean("hide_applock", false)) {
                    Intent i = new Intent(this, LaunchTargetProvider.getLauncherActivity());
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setAction("fromNotification");
                    b.setContentIntent(PendingIntents.getActivity(this, 0, i, 0));
                }

                if (FeatureFlags.lowPriorityServiceNotification) {
                    b.setPriority(NotificationCompat.PRIORITY_MAX);
                }

                startForegroundCompat(1099, b.build());
            }

            // Only a forced build marks the notification as active.
            foregroundActive = force;

            return true;
        }

        return false;
    }

    public final void showLockScreen() {
        // Refresh the premium state once a day.
        if (AppPrefs.getLong(PrefKeys.LAST_PREMIUM_CHECK, -1L) == -1L || DailyCheck.INSTANCE.isDue(24)) {
            PremiumState.INSTANCE.refresh();
            DailyCheck.INSTANCE.markDone();
        }

        LockService service = this;
        // The steps after inflation are posted in order to uiHandler, and hideLockScreen drops any
        // that have not run yet.
        inflateView(() -> {
            service.unlockInProgress = false;
            service.logLockMessage("inflateView: Running post 7");
            service.uiHandler.post(() -> {
                service.logLockMessage("inflateView: Running post 8");
                service.setupForgotPasswordLink();
            });
            service.logLockMessage("createView: post 8");
            service.uiHandler.post(() -> {
                service.logLockMessage("createView: Running post 9");
                // Posted before addViewToWindow: getOverlayLayoutParams sizes the window from
                // screenRect, which measureScreen sets before its probe is read.
                service.measureScreen(null);
            });
            service.logLockMessage("createView: post 9");
            service.uiHandler.post(() -> {
                service.logLockMessage("createView: Running post 10");
                service.addViewToWindow();
                if (DeviceUtils.shouldOpenAfterLock(currentPackage, service.lastForegroundPackage) && FeatureFlags.afterLockOverOverlay) {
                    service.uiHandler.postDelayed(() -> {
                        service.logLockMessage("createView: Running post 13");
                        BaseAfterLockActivity.startAfterLock(service, currentPackage, service.lastForegroundPackage, true, true);
                    }, 100L);
                    service.logLockMessage("createView: post 13");
                }
            });
            service.logLockMessage("createView: post 10");
            service.uiHandler.post(() -> service.loadAds());
            service.logLockMessage("createView: post 11");

            // The shown app becomes lastPackageName, so the poll does not handle it again while it
            // is locked.
            service.setLastPackageName(currentPackage);

            service.restoreOnRemove = false;
            service.suppressTouch = service.restoreOnRemove;
        });
    }

    public final void logViewStatus(String message, View container, boolean attachStatus) {

        final String logMessage = "Called from: " + message +
                ", View status: Visibility: " +
                visibilityName(container.getVisibility()) + ", Alpha: " + container.getAlpha()
                + ", Attached: " + attachStatus;

        Log.i("AL-LockService", logMessage);
        CrashLogger.log(logMessage);
    }

    @Override
    public void onBillingReady() {
    }

    public final WindowManager.LayoutParams getOverlayLayoutParams() {
        WindowManager.LayoutParams params = this.overlayLayoutParams;
        // Rebuilt when missing or sized 0 in either direction, as after a failed measurement.
        if (params == null || params.width == 0 || params.height == 0) {
            if (FeatureFlags.overlayPermissionSupported) {
                // With overlayPermissionSupported the window is pinned to the top-left and sized
                // to screenRect in pixels, not to the parent.
                WindowManager.LayoutParams newParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, getOverlayWindowType(),
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                this.overlayLayoutParams = newParams;
                newParams.gravity = Gravity.TOP | Gravity.LEFT;
                newParams.x = 0;
                newParams.y = 0;
                newParams.width = screenRect.width();
                this.overlayLayoutParams.height = screenRect.height();
                this.overlayLayoutParams.format = PixelFormat.RGBA_8888;
            } else {
                this.overlayLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, getOverlayWindowType(),
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            }
        }
        WindowManager.LayoutParams result = this.overlayLayoutParams;
        result.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // Every call clears FLAG_NOT_TOUCHABLE, so a window made untouchable during an unlock
        // animation takes touches again when shown.
        result.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        return result;
    }

    public final void releaseFingerprint() {
        FingerprintAuth.cancel(this, LockService.class, null);
    }

    public final void onPopupInterstitialEnded() {
        // The launched app comes from the payload or is empty; when the tracker ends the
        // transition, lastPackageName becomes "empty" so the app locks again on return.
        final Object eventTarget = commandBus.getPayload();

        final String launchedApp = eventTarget instanceof String ? (String) eventTarget : "";

        if (popupTracker.end(launchedApp, currentPackage)) {
            Log.i("AL-LockService", "Lock popup interstitial transition ended, clearing protected package: " + currentPackage);
            resetLastPackage();
        }
    }

    public final void removeLockView() {
        ViewGroup group = overlayContainer;
        // Only an attached container is removed; errors are ignored and leave overlayAttached
        // unchanged.
        if (group != null && ViewAttachHelper.isAttached(group)) {
            try {
                SettingsManager.onOverlayRemoved(overlayContainer);
                getLazyWindowManager().removeViewImmediate(overlayContainer);
                overlayAttached = false;
            } catch (Exception ignored) {
            }
        }
    }

    public final void applyToPatternLayout(View overlayContainer, CommonUtils.Callback<LockContainerView> action) {
        // Applies the action to every LockContainerView found under the given view.
        DimensionUtils.forEachView(overlayContainer, view -> {
            if (view instanceof LockContainerView) {
                action.call((LockContainerView) view);
            }
        });
    }

    public final void restoreOverlayIfNeeded() {
        // Runs after every periodic check. An overlay still attached with the visible flag false,
        // no unlock and no animation running is hidden, using the last changeState and no
        // animation.
        if (!isLockVisibleFlag() && overlayContainer != null && !unlockInProgress && !isAnimationRunning()
                && ViewAttachHelper.isAttached(overlayContainer)) {
            LockService service = this;
            runOnMainThread(() -> service.hideLockScreen(service.restoreOnRemove, false));
        }
    }

    public final void unlockScreen(boolean changeState) {
        unlockScreenAnimated(changeState);
    }

    public final void removeView(View view, boolean changeState, boolean animationEnabled) {
        removeOverlayView(view, changeState, animationEnabled);
    }

    public final void removeFloatingView(View view, boolean changeState) {
        handleViewRemovalEnd(view, changeState);
    }

    public final void onPatternLockReset() {
        showLockScreen();
    }

    public final void openPasscodeScreen(String reason) {
        showPasscodeInternal(reason);
    }

    public final void setUnlockToken(String packageName) {
        setLastPackageName(packageName);
    }

    public final void resetState() {
        stopFingerprintActivity();
    }

    public final void onForgotPassword() {
        openForgetPasswordActivity();
    }

    public final void openForgetPasswordActivity() {
        unlockScreenAnimated(false);
        startActivity(new Intent(this, ForgetPasswordMailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public final void ensureLayoutParams() {
        if (this.overlayLayoutParams == null) {
            getOverlayLayoutParams();
        }
    }

    public final synchronized void onAppInfoChanged(ForegroundPackageHelper.AppInfo appInfo) {
        // Reaching home while a lock is visible records the pending package as ended at the time
        // of the report.
        if (lockScreenVisible && appInfo.getPackageName().equals(homePackage)) {
            unlockTimer.record(pendingLockPackage, appInfo.getTimeStamp());
        }
        // When the locked target comes back during a popup interstitial, the tracker hands control
        // back and the app can lock again.
        if (popupTracker.onTargetResumed(appInfo.getPackageName(), appInfo.getTimeStamp())) {
            Log.i("AL-LockService",
                    "Locked target resumed during popup interstitial; returning to legacy lock handling: " + appInfo.getPackageName());
            resetLastPackage();
        }
        // Switching to a different app that is not ignored, or a pending first launch, replaces
        // lastPackageName with the marker "empty". The previous app then no longer counts as
        // handled, and returning to it locks it again. consumeFirstLaunch is only called when the
        // package equals lastPackageName.
        if (!appInfo.isEmpty() && !appInfo.isIgnored()
                && (!lastPackageName.equals(appInfo.getPackageName()) || BaseLockActivity.consumeFirstLaunch())) {
            setLastPackageName("empty");
        }
        if (!appInfo.isEmpty()) {
            lastDetectedPackage = appInfo.getPackageName();
        }
        // Only packages that pass shouldLockPackage reach the lock decision, and never as an
        // explicit lock.
        if (shouldLockPackage(appInfo)) {
            handleAppDetected(appInfo, false, false);
        }
    }

    /**
     * Cancels the fingerprint authentication and unlocks the lock screen with animation.
     */
    public final void stopFingerprintLock() {
        // Nothing is done when no lock is visible.
        if (lockScreenVisible) {
            FingerprintAuth.cancel(this, getClass(), null);
            unlockScreenAnimated(false);
        }
    }

    public void stopFingerprintActivity() {
        CommunicationActivity activeActivity = CommunicationActivity.getCurrent();
        // The listener stops first; the pattern reset request is cleared with it.
        FingerprintAuth.stop(this, getClass(), null);
        resetPatternRequested = false;
        // A fingerprint screen in front is finished directly unless a configuration change is in
        // progress; otherwise a finish command goes to the fingerprint activity class.
        if (activeActivity instanceof FingerprintActivity) {
            if (!configurationChanging) {
                activeActivity.finish();
                return;
            }
            Log.i("AL-LockService", "Not finishing fingerprint activity. It is changing configurations.");
            return;
        }
        CommandBus.sendTo(this, "COMMAND_FINISH_ACTIVITY", FingerprintActivity.class);
    }

    public final void unlockWithoutAnimation() {
        // Closes a visible lock at once, with no animation and no unlock counted.
        if (lockScreenVisible) {
            FingerprintAuth.cancel(this, getClass(), null);
            hideLockScreen(false, false);
        }
    }

    @Override
    public void onPremiumStateChanged() {
        LockAdManager.refresh(overlayContainer);
        PremiumState premiumState = PremiumState.INSTANCE;
        // The theme and layout reset apply only to non-premium users at launch state 0; premium
        // and free settings are then applied for every change.
        if (!premiumState.isPremium() && AppClass.launchState == 0) {
            ThemeColors.resetPremiumTheme();
            ((AppClass) getApplication()).initAdManagers();
            markLayoutReset();
        }
        if (premiumState.isPremium()) {
            AppSettings.applyPremiumState();
            return;
        }
        AppSettings.applyFreeState();
    }

    public final void scheduleHomeLookup() {
        LockService service = this;
        CommonUtils.runInBackground(() -> service.lookupHomePackage());
    }

    public final AsyncLayoutInflater getViewInflater() {
        if (viewInflater == null) {
            viewInflater = new AsyncLayoutInflater(ThemeColors.wrap(this));
        }

        return viewInflater;
    }

    public final void lookupHomePackage() {
        // Resolves the current default home activity; when none resolves, the previous homePackage
        // stays.
        final ComponentName name = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME")
                .resolveActivity(getPackageManager());

        if (name != null) {
            homePackage = name.getPackageName();
        }
    }

    /**
     * Looks up the package and class that handle the uninstall operation of this application.
     */
    public final void lookupUninstallPackage() {
        LockService sv = this;
        // Runs in the background, so uninstallPackage and uninstallClass are empty until it
        // finishes; the package is also stored in AppSettings.
        CommonUtils.runInBackground(() -> {
            final Intent intent = new Intent("android.intent.action.DELETE");
            intent.setData(Uri.parse("package:" + sv.getPackageName()));

            final ComponentName resolvedName = intent.resolveActivity(sv.getPackageManager());

            if (resolvedName != null) {
                uninstallPackage = resolvedName.getPackageName();
                sv.uninstallClass = resolvedName.getClassName();
                AppSettings.setUninstallerPackage(uninstallPackage);
            }
        });
    }

    public final RequestManager getImageManager() {
        return getGlideRequestManager();
    }

    public final RequestManager getGlideRequestManager() {
        RequestManager manager;
        // Shares one instance across service instances under the class monitor; it is made again
        // if onDestroy cleared it.
        synchronized (LockService.class) {
            if (requestManager == null) {
                requestManager = Glide.with(this);
            }
            manager = requestManager;
        }
        return manager;
    }

    /**
     * Looks up the settings packages used for the permission screens.
     */
    public final void lookupPackageSettings() {
        LockService sv = this;
        // Runs in the background, so the settings packages stay empty until resolution finishes
        // and locking cannot exclude them before then.
        CommonUtils.runInBackground(() -> {
            String action = FeatureFlags.overlayPermissionSupported ?
                    "android.settings.action.MANAGE_OVERLAY_PERMISSION" :
                    "android.settings.SETTINGS";

            final ComponentName overlaySettingsName = new Intent(action).resolveActivity(sv.getPackageManager());

            if (overlaySettingsName != null) {
                overlaySettingsPackage = overlaySettingsName.getPackageName();
            }

            // The app details screen for this package is resolved into both its package and class.
            final Uri packageUri = Uri.parse(String.format("package:%s", sv.getPackageName()));

            final ComponentName appDetailsName = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    packageUri).resolveActivity(sv.getPackageManager());

            if (appDetailsName != null) {
                sv.appDetailsPackage = appDetailsName.getPackageName();
                sv.appDetailsClass = appDetailsName.getClassName();
            }

            if (FeatureFlags.overlaySettingsTracking) {
                final Uri packageUri2 = Uri.parse(String.format("package:%s", sv.getPackageName()));

                final ComponentName overlayName = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        packageUri2).resolveActivity(sv.getPackageManager());

                if (overlayName != null) {
                    sv.overlayPermissionPackage = overlayName.getPackageName();
                }
            }
        });
    }

    public final void initLockStates() {
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {
            // Seeds screenInteractive and the unlock latch from the state at creation.
            screenInteractive = powerManager.isInteractive();
        }

        waitingForUnlock = !isKeyguardLocked(this);
    }

    @Override
    public void onEntitlementChanged(@NonNull EntitlementInfo entitlement) {
    }

    public final int getLayoutKey(String lockType) {
        // Example: "pattern_lock" gives 1000; "pin_lock" and any other type give 1001. inflateView
        // compares this to the container's tag.
        if ("pattern_lock".equals(lockType)) {
            return 1000;
        }
        return 1001;
    }

    public final void registerServiceReceiver() {
        try {
            // Unregistering first makes a repeated registration harmless.
            getApplicationContext().unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("com.eldedex.applock.ACTION_INTRUDER_IGNORE");
        new IntentFilter().addAction("com.eldedex.applock.ACTION_SELF_LOCK");
        // PremiumState and LockEvents listeners are added here and removed in releaseResources.
        PremiumState.INSTANCE.addListener(this);
        LockEvents.addListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Broadcasts are delivered on the screen-tracker thread, not the main thread; API 34
            // and later use the overload with a registration flag.
            getApplicationContext().registerReceiver(screenReceiver, filter, null, threadHandler, 4);
        } else {
            getApplicationContext().registerReceiver(screenReceiver, filter, null, threadHandler);
        }
        PackageEvents.register(this, this);
    }

    @Override
    public void onPackageAdded(String packageName, boolean replacing) {
        LockService sv = this;
        DelayedRunner.runOnWorker(() -> {
            // New app alert only for a fresh install of a launchable, non-ignored package, with
            // the alert setting on.
            if (!TextUtils.isEmpty(packageName) && ImageFileLoader.isLaunchable(sv.getApplicationContext(), packageName) && !replacing
                    && !ForegroundPackageHelper.isIgnoredPackage(packageName) && AppSettings.isNewAppAlertEnabled()) {
                BaseLockAppPopupActivity.launch(sv.getApplication(), packageName);
            }
        });
    }

    public final String visibilityName(int visibility) {
        // Returns "" for any value other than VISIBLE, INVISIBLE or GONE.
        switch (visibility) {
            case View.INVISIBLE:
                return "INVISIBLE";

            case View.GONE:
                return "GONE";

            case View.VISIBLE:
                return "VISIBLE";
        }

        return "";
    }

    public final void registerServiceDestroyReceiver() {
        try {
            // Unregistering first keeps one registration; onReceive then unregisters it after one
            // use.
            getApplicationContext().unregisterReceiver(serviceDestroyReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getApplicationContext()
                    .registerReceiver(serviceDestroyReceiver, new IntentFilter("com.eldedex.applock.ACTION_SERVICE_DESTROY"), 4);
        } else {
            getApplicationContext()
                    .registerReceiver(serviceDestroyReceiver, new IntentFilter("com.eldedex.applock.ACTION_SERVICE_DESTROY"));
        }
    }

    public final void runLockScreenCycle() {
        // Same removal as removeLockWithAlpha but package state is kept, so the app is not
        // relocked on its next detection.
        SettingsManager.prepareRemoval();
        UnlockAnimations.beginTransition();
        removeOverlayView(overlayContainer, false, true);
        UnlockAnimations.endTransition();
    }

    @Override
    public void onLayoutChanged() {
        // The next inflateView will rebuild the layout.
        markLayoutReset();
    }

    public final void removeOverlayView(View view, boolean changeState, boolean animationEnabled) {
        LockAdManager.onViewRemoving(view);

        Log.i("fingerprint", "stopping auth", new Throwable());
        // Visibility flags drop before any animation, so isLockVisibleFlag turns false and
        // uiHandler stops running lock posts.
        restoreOnRemove = changeState;
        suppressTouch = restoreOnRemove;
        lockScreenVisible = false;
        lockScreenShowing = lockScreenVisible;

        if (view != null) {

            // During a configuration change the layouts are only detached; otherwise they are told
            // they are being removed.
            if (configChanged) {
                applyToPatternLayout(view, layout -> layout.onDetaching());
            } else {
                applyToPatternLayout(view, layout -> layout.onRemoving());
            }

            stopFingerprintActivity();

            logViewStatus("removeView, animation start", view, ViewAttachHelper.isAttached(view));
            if (animationEnabled) {

                logLockMessage("Removing overlay view with animation.");

                try {
                    ensureLayoutParams();
                    // The window stops taking touches while it animates out, so touches reach the
                    // app beneath.
                    this.overlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    getLazyWindowManager().updateViewLayout(view, this.overlayLayoutParams);

                    final Techniques unlockTechnique = UnlockAnimations.randomTechnique();
                    animationString = YoYo.with(unlockTechnique)
                            .interpolate(new DecelerateInterpolator())
                            .duration(UnlockAnimations.getDuration(unlockTechnique))
                            .withListener(new AnimatorListenerAdapter() {
                                // A cancelled animation leaves the overlay in place and refreshes
                                // it; only an animation that completes removes the view.
                                public boolean cancelled = false;

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    super.onAnimationCancel(animation);
                                    cancelled = true;
                                    setUnlockInProgress(LockService.this, false);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    logThrough(LockService.this, "Remove overlay view animation ended.");
                                    if (!cancelled) {
                                        handleViewRemovalFor(LockService.this, view, changeState);
                                    } else {
                                        runRefreshOverlayView(LockService.this);
                                    }
                                    cancelled = false;
                                }
                            })
                            .playOn(view);
                    return;

                } catch (Exception ignored) {
                    logLockMessage("Remove overlay view ended up with exception, state 1");
                    handleViewRemovalEnd(view, changeState);
                    return;
                }
            }

            logLockMessage("Remove overlay view without animation.");
            handleViewRemovalEnd(view, changeState);
        }
    }

    public final void handleViewRemovalEnd(View view, boolean conditional) {
        logLockMessage("handleEnd start");
        if (view != null) {
            // The native ad banner inside the view is destroyed before the view leaves the window.
            if (AppSettings.shouldShowAds(this)) {
                ((AppClass) getApplication()).destroyBanner((FrameLayout) view.findViewById(R.id.cardads_nativeAds), true);
            }

            logViewStatus("removeView, animation end", view, ViewAttachHelper.isAttached(view));

            NewPinView pin = pinView;
            if (pin != null) {
                pin.resetPin();
            }

            view.animate().cancel();
            view.clearAnimation();

            // A detached view is only logged. If direct removal fails, its root view is tried; if
            // that also fails the view is hidden.
            if (ViewAttachHelper.isAttached(view)) {
                try {
                    SettingsManager.onOverlayRemoved((ViewGroup) view);
                    getLazyWindowManager().removeViewImmediate(view);

                    overlayAttached = false;
                    CrashLogger.log("View removed successfully.");
                } catch (Exception e) {

                    CrashLogger.log("Floating view could not be removed from the window, trying the alternative method. View: " + view);

                    // Try to remove the root view instead.
                    final View rootView = view.getRootView();
                    if (rootView != null && rootView != view) {
                        try {
                            getLazyWindowManager().removeViewImmediate(rootView);
                            resetLockView();
                            overlayAttached = false;
                        } catch (Exception e2) {
                            CrashLogger.log("Root view of floating view has found but could not be removed from window manager. View: " + rootView);
                            CrashLogger.recordException(new IllegalStateException("Something happened while removing the view from window manager. Visibility of the view has been set to gone.", e));
                            DimensionUtils.hide(view);
                        }
                    } else {
                        CrashLogger.log("Root view not found or is equal to floating view. View: " + view);
                    }
                }

                // Non-premium users trigger the application's lock-closed handling after a
                // removal.
                if (!PremiumState.INSTANCE.isPremium()) {
                    ((AppClass) getApplication()).onLockScreenClosed();
                }
            } else {
                CrashLogger.log("Passed floating view is not attached to window: " + view);
            }
        }

        logLockMessage("handleEnd step 1");
        // conditional is the changeState of the removal; only a real unlock records stats and
        // plays the sound.
        if (conditional) {
            UnlockStats.recordUnlock(getApplicationContext());
        }

        logLockMessage("handleEnd step 2");
        if (conditional) {
            UnlockSound.play(this);
        }

        logLockMessage("handleEnd step 3");
        LockService sv = this;
        // The trusted-device monitor is confirmed on a real unlock, cancelled otherwise, and
        // dropped.
        DelayedRunner.post(() -> {
            TrustedDeviceMonitor monitor = sv.trustedDeviceMonitor;
            if (monitor != null) {
                if (conditional) {
                    monitor.confirm();
                } else {
                    monitor.cancel();
                }
                sv.trustedDeviceMonitor = null;
            }
        });

        logLockMessage("handleEnd step 4");
        CommandBus.send(this, "COMMAND_FINISH_ACTIVITY");
        // A bound fingerprint activity closes with the lock too.
        LockStateListener boundListener = stateListener;
        // Read into a local first since the field is volatile and can change between the check and
        // the call.
        if (boundListener != null) {
            boundListener.onLockDismissed();
        }
        // Ends the unlock started in hideLockScreen, allowing the next lock or unlock.
        this.unlockInProgress = false;
        if (!configurationChanging) {
            layoutReady = false;
        }
        logLockMessage("handleEnd ended");
    }

    /** A screen bound to the service (engine3.FingerprintActivity) that closes when the lock goes. */
    public interface LockStateListener {
        /**
         * Called at the end of each overlay removal.
         */
        void onLockDismissed();
    }

    /** The binder a bound screen gets: it leads to the service. */
    public interface LockServiceBinder {
        /**
         * getService returns the running service instance.
         */
        LockService getService();
    }

    /**
     * Set by a bound screen through setStateListener and read once per removal.
     */
    @Nullable
    public volatile LockStateListener stateListener;

    public void setStateListener(@Nullable LockStateListener listener) {
        stateListener = listener;
    }

    /**
     * Returned from onBind; hands the bound client this service instance.
     */
    public class LockBinder extends Binder implements LockServiceBinder {
        public LockService getService() {
            return LockService.this;
        }
    }
}
